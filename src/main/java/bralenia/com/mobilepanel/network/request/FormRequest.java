/*
 * Gson writes the single field under "Image", so setImage("abc") gives {"Image":"abc"}; encoding
 * to Base64 is left to the caller.
 */
package bralenia.com.mobilepanel.network.request;

import com.google.gson.annotations.SerializedName;

/**
 * Form body. The form's file goes as Base64 text under "Image".
 */
public class FormRequest {

    @SerializedName("Image")
    private String Image;

    public String getImage() {
        return Image;
    }

    public void setImage(String image) {
        this.Image = image;
    }
}
