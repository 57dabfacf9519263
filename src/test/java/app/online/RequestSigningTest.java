/*
 * Checks the client's request signing against two fixed expected signatures. It calls MainCanvas's
 * private buildSignedQuery and signRequest through reflection. sign first passes the query through
 * buildSignedQuery and then signs the path together with that result.
 */
package app.online;

import static org.junit.Assert.assertEquals;

import java.lang.reflect.Method;
import java.util.Arrays;

import org.junit.Test;

/** The X-OF-Signature header: HMAC-SHA1 over path, secret and the sorted query, in Base64. */
public class RequestSigningTest {

	@Test
	public void signaturesMatchThePlatformsExamples() throws Exception {
		// A request without parameters passes a null query.
		assertEquals("OPRuOcm8iFcODnpObsvQvmF+/BY=", sign("/op/games/0/auto_reg", null));
		assertEquals("8SovD0pBM8kKSeJfAYk7DtYy0tc=", sign("/op/games/0/challenger/user_sponsor_challenge",
				"experiment_num=1&time_long=6&people_num=1&honor_use=0&challenger_type=0&by_challenger_uid=10002"
						+ "&g_leaderboard_id=2"));
	}

	/** Signs the request as httpGet does. */
	private static String sign(String url, String query) throws Exception {
		return (String) call("signRequest", url, call("buildSignedQuery", query));
	}

	private static Object call(String name, Object... args) throws Exception {
		Class<?>[] types = new Class<?>[args.length];
		// Every argument is looked up as a String parameter, so call only finds methods whose
		// parameters are all strings.
		Arrays.fill(types, String.class);
		Method method = MainCanvas.class.getDeclaredMethod(name, types);
		method.setAccessible(true);
		return method.invoke(null, args);
	}
}
