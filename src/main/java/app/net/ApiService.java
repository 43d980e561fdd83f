package app.net;

import com.klcxkj.xkpsdk.common.Common;

import java.util.Map;

import retrofit2.a.o;
import retrofit2.a.u;
import retrofit2.http.Path;

public interface ApiService {

	  public static final  String baseUrl = Common.BASE_URL;

	/**
	 * The path segment {id} names the endpoint, relative to baseUrl, and the map supplies its
	 * parameters.
	 */
	@o(a = "{id}")
	rx.b_2<String> post(@Path("id")String id, @u Map<String, String> map);

}
