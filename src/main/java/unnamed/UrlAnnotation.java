/*
 * Value object around a single url string. Equality, hashing and toString all come from that
 * string alone.
 */
package unnamed;

public final class UrlAnnotation implements AnnotationValue {
    public final String url;

    public UrlAnnotation(String str) {
        this.url = str;
    }

    @Override
    public final boolean equals(Object obj) {
        if (this != obj) {
            // A different instance is equal only if it is also a UrlAnnotation with an equal url
            // string.
            return (obj instanceof UrlAnnotation) && this.url.equals(((UrlAnnotation) obj).url);
        }
        return true;
    }

    @Override
    public final int hashCode() {
        return this.url.hashCode();
    }

    @Override
    public final String toString() {
        return StringHelper.appendAndClose(new StringBuilder("UrlAnnotation(url="), this.url, ')');
    }
}
