/*
 * One generic POST whose id becomes the path under Common.BASE_URL, map entries the query string
 * and the reply a String.
 */
package app.net;

import com.klcxkj.xkpsdk.common.Common;

import java.util.Map;

import retrofit2.http.POST;
import retrofit2.http.QueryMap;
import retrofit2.http.Path;

public interface ApiService {

	  public static final  String baseUrl = Common.BASE_URL;

	@POST("{id}")
	rx.Observable<String> post(@Path("id")String id, @QueryMap Map<String, String> map);

}
