package org.galvalor.stark.openapi;

/**
 * A reward video request. Its builder takes the caller's extra and the simple class names of the
 * sources whose ads the caller already holds, comma-separated; the reward loader asks for the
 * position's sources without them, so neither is kept.
 */
public class n {

    public static class a_2 {

        public a_2 a(String extra) {
            return this;
        }

        public a_2 b(String sampleClassNames) {
            return this;
        }

        public n a() {
            return new n();
        }
    }
}
