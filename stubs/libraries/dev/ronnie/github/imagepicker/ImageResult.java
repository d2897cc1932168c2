// Stand-in for the image picker library (dev.ronnie.github.imagepicker), which no registry here
// serves: the outcome of a pick, a Success with the picked value or a Failure with its reason.
package dev.ronnie.github.imagepicker;

public abstract class ImageResult<T> {

    private ImageResult() {
    }

    public static final class Success<T> extends ImageResult<T> {
        private final T value;

        public Success(T value) {
            this.value = value;
        }

        public T getValue() {
            return value;
        }
    }

    public static final class Failure<T> extends ImageResult<T> {
        private final String errorString;

        public Failure(String errorString) {
            this.errorString = errorString;
        }

        public String getErrorString() {
            return errorString;
        }
    }
}
