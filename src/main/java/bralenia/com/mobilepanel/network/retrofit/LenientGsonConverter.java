/*
 * Converts Retrofit 1 response bodies to objects with Gson in lenient mode, so slightly malformed
 * JSON still parses; if reading throws an IOException, it defers to the inherited strict
 * conversion.
 */
package bralenia.com.mobilepanel.network.retrofit;

import com.google.gson.Gson;
import com.google.gson.stream.JsonReader;

import java.io.IOException;
import java.io.InputStreamReader;
import java.lang.reflect.Type;

import retrofit.converter.ConversionException;
import retrofit.converter.GsonConverter;
import retrofit.mime.TypedInput;

public class LenientGsonConverter extends GsonConverter {

    /**
     * Kept here because fromBody builds its own JsonReader around this Gson.
     */
    private Gson mGson;

    public LenientGsonConverter(Gson gson) {
        super(gson);
        this.mGson = gson;
    }

    public LenientGsonConverter(Gson gson, String charset) {
        super(gson, charset);
        this.mGson = gson;
    }

    @Override
    public Object fromBody(TypedInput body, Type type) throws ConversionException {
        Object result;
        try {
            JsonReader jsonReader = new JsonReader(new InputStreamReader(body.in()));
            // Lenient mode lets Gson accept input such as unquoted names or single-quoted strings.
            jsonReader.setLenient(true);
            result = mGson.fromJson(jsonReader, type);
        } catch (IOException e) {
            e.printStackTrace();
            // Fall back to the strict default conversion when the body can't be read
            return super.fromBody(body, type);
        }
        // The stream is closed only on the success path.
        closeStream(body);
        return result;
    }

    private void closeStream(TypedInput body) {
        try {
            body.in().close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
