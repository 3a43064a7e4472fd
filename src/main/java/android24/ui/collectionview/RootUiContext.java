package android24.ui.collectionview;

// contexto raiz de expressoes
public class RootUiContext extends UiContext {
	public RootUiContext(UiContext parent) {
		super(parent);
	}

	/**
	 * Without a parent, this context ends the value and event chain.
	 */
	public RootUiContext() {
	}
}
