package org.galvalor.stark.openapi;

/**
 * What the user earned by watching a reward video. The adapters grant it with no values.
 */
public class RewardTerm {
}
