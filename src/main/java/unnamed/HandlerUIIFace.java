package unnamed;

public interface HandlerUIIFace {
	void initialize();
}
