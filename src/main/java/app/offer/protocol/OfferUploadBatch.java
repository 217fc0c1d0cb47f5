package app.offer.protocol;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 创意点击上报数据包
 *
 */
public class OfferUploadBatch {


    /**
     * 创意offerId列表
     */
    public ArrayList<String> orderedIds;


    /**
     * 存储所有的OfferUploadItem对象
     */
    public HashMap<String, OfferUploadItem> itemsById;


}
