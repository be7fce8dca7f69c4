/*
 * Models an ad load outcome as four singleton variants: failure, success, no fill and render
 * error. Each variant has a private constructor and one shared INSTANCE, so callers test the type
 * or compare against INSTANCE rather than build new values.
 */
package ads.core;

public interface LoadResult {

    final class LoadedFailed implements LoadResult {
        /**
         * This is the sole instance, since the constructor is private; a failed load is reported
         * by passing this object.
         */
        public static final LoadedFailed INSTANCE = new LoadedFailed();

        private LoadedFailed() {
        }

        @Override
        public String toString() {
            return "LoadedFailed";
        }

        @Override
        public int hashCode() {
            // A fixed constant keeps the hash consistent with equals, which treats every
            // LoadedFailed as equal.
            return -902120731;
        }

        @Override
        public boolean equals(Object other) {
            if (this == other) {
                return true;
            }
            // Any object of this class counts as equal, even a second instance made by reflection;
            // anything else, null included, is unequal.
            if (!(other instanceof LoadedFailed)) {
                return false;
            }
            return true;
        }
    }

    final class LoadedSuccess implements LoadResult {
        public static final LoadedSuccess INSTANCE = new LoadedSuccess();

        private LoadedSuccess() {
        }

        @Override
        public String toString() {
            // Returns just the variant name, since the variant carries no fields.
            return "LoadedSuccess";
        }

        @Override
        public int hashCode() {
            return 1318448731;
        }

        @Override
        public boolean equals(Object other) {
            if (this == other) {
                return true;
            }
            if (!(other instanceof LoadedSuccess)) {
                return false;
            }
            return true;
        }
    }

    final class NoFill implements LoadResult {
        public static final NoFill INSTANCE = new NoFill();

        private NoFill() {
        }

        @Override
        public String toString() {
            return "NoFill";
        }

        @Override
        public int hashCode() {
            return 354238311;
        }

        @Override
        public boolean equals(Object other) {
            if (this == other) {
                return true;
            }
            if (!(other instanceof NoFill)) {
                return false;
            }
            return true;
        }
    }

    final class RenderError implements LoadResult {
        public static final RenderError INSTANCE = new RenderError();

        private RenderError() {
        }

        @Override
        public String toString() {
            return "RenderError";
        }

        @Override
        public int hashCode() {
            return 1309177711;
        }

        @Override
        public boolean equals(Object other) {
            if (this == other) {
                return true;
            }
            if (!(other instanceof RenderError)) {
                return false;
            }
            return true;
        }
    }
}
