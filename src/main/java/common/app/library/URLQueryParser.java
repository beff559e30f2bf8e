package common.app.library;

import java.net.URI;
import java.net.URLDecoder;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class URLQueryParser {
  //fill <String,String> Map with query string parameters; a URI without a query gives an empty map
  public static Map<String, String> splitQuery(URI url) throws Exception {
    Map<String, String> query_pairs = new LinkedHashMap<String, String>();
    String query = url.getRawQuery();
    if (query == null) {
      return query_pairs;
    }
    Matcher matcher = Pattern.compile("([^&=]+)(=([^&]*))?").matcher(query);
    while(matcher.find()){
      String value = matcher.group(3);
      query_pairs.put(URLDecoder.decode(matcher.group(1), "UTF-8"),
          value == null ? "" : URLDecoder.decode(value, "UTF-8"));
    }
    return query_pairs;
  }
}
