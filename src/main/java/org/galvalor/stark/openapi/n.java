package org.galvalor.stark.openapi;

/**
 * A reward video request: the caller's extra and the simple class names of the sources whose ads
 * the caller already holds, comma-separated. The reward loader reads neither yet.
 */
public class n {
    private final String extra;
    private final String sampleClassNames;

    private n(a_2 builder) {
        extra = builder.extra;
        sampleClassNames = builder.sampleClassNames;
    }

    public static class a_2 {
        private String extra;
        private String sampleClassNames;

        public a_2 a(String extra) {
            this.extra = extra;
            return this;
        }

        public a_2 b(String sampleClassNames) {
            this.sampleClassNames = sampleClassNames;
            return this;
        }

        public n a() {
            return new n(this);
        }
    }
}
