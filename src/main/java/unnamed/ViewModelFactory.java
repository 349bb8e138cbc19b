/*
 * Makes a model from kind alone and ignores the requested class: kind 0 gives SessionStore(true),
 * and any other kind gives FallbackModel.
 */
package unnamed;

public final class ViewModelFactory implements ModelFactory {
    public final int kind;

    public ViewModelFactory(int i) {
        this.kind = i;
    }

    @Override // unnamed.ModelFactory
    public final ModelBase create(Class cls) {
        switch (this.kind) {
            case 0:
                return new SessionStore(true);
            default:
                return new FallbackModel();
        }
    }
}
