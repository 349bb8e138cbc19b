package unnamed;

public final class HorizontalCrossAxisAlignment extends l92 {
    public final r7 horizontal;

    public HorizontalCrossAxisAlignment(ss horizontal) {
        this.horizontal = horizontal;
    }

    @Override
    public final int j(int space, int size, bw1 direction) {
        return this.horizontal.a(size, space, direction);
    }

    @Override
    public final String toString() {
        return "HorizontalCrossAxisAlignment(horizontal=" + this.horizontal + ')';
    }

    /**
     * equals and hashCode both depend only on horizontal, so change them together.
     */
    @Override
    public final int hashCode() {
        return this.horizontal.hashCode();
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof HorizontalCrossAxisAlignment)) {
            return false;
        }
        HorizontalCrossAxisAlignment horizontalCrossAxisAlignment = (HorizontalCrossAxisAlignment) obj;
        return hj1.g(this.horizontal, horizontalCrossAxisAlignment.horizontal);
    }
}
