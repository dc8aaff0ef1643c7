package backend;

/** Answers the calls to one endpoint. */
interface Endpoint {
	Reply answer(Call call) throws Exception;
}
