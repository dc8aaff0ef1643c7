package backend;

/** The endpoints of one area of the backend's stand-in (start-up, accounts, courses, ...). */
interface Area {
	/** Registers each endpoint under its settings key or fixed URL. */
	void register(Routes routes);
}
