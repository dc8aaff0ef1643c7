package backend;

/** Answers the calls to one endpoint of the backend's stand-in. */
interface Endpoint {
	Reply answer(Call call) throws Exception;
}
