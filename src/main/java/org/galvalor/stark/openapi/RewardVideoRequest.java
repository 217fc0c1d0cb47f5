package org.galvalor.stark.openapi;

/**
 * A reward video request. Its builder takes the caller's extra and the simple class names of the
 * sources whose ads the caller already holds, comma-separated; the reward loader asks for the
 * position's sources without them, so neither is kept.
 */
public class RewardVideoRequest {

    public static class Builder {

        public Builder setExtra(String extra) {
            return this;
        }

        public Builder setSampleClassNames(String sampleClassNames) {
            return this;
        }

        public RewardVideoRequest build() {
            return new RewardVideoRequest();
        }
    }
}
