package com.jalberio.prestashopgenericapp;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.jalberio.prestashopgenericapp.classes.AppConstants;
import com.jalberio.prestashopgenericapp.database.LanguageStore;
import com.jalberio.prestashopgenericapp.models.NetworkModel;
import com.jalberio.prestashopgenericapp.models.language.Main_Language;
import com.jalberio.prestashopgenericapp.network.VolleySingleton;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.HashMap;

@RunWith(RobolectricTestRunner.class)
public class TranslationsTest extends StoreTest {

    @Test
    public void storedTranslationsComeBackByKeyAndLanguage() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        HashMap<String, String> params = new HashMap<>();
        params.put("app_texts", "{\"translations_text\":[{\"unique_key\":\"app_text_home\",\"iso_code\":\"fa\"},"
                + "{\"unique_key\":\"app_text_login\",\"iso_code\":\"fa\"}]}");
        final String[] reply = new String[1];
        VolleySingleton.getInstance(context).sendRequest(new NetworkModel(context)
                .setURL(AppConstants.routeGetTranslations)
                .setParams(params)
                .setVolleyCallback(new VolleySingleton.VolleyCallback() {
                    @Override
                    public void onSuccess(String result) {
                        reply[0] = result;
                    }

                    @Override
                    public void onError(VolleyError error) {
                        reply[0] = "error " + error;
                    }
                }));
        waitUntil(() -> reply[0] != null);

        Main_Language language = new Gson().fromJson(reply[0], Main_Language.class);
        assertEquals(2, language.getTranslated_texts().length);
        LanguageStore.insertTranslations(context, language.getTranslated_texts());

        String home = store.data.getAsJsonObject("texts").getAsJsonObject("fa").get("app_text_home").getAsString();
        assertEquals(home, LanguageStore.getTranslatedText(context, "APP_TEXT_HOME", "fa"));
        assertEquals("", LanguageStore.getTranslatedText(context, "app_text_home", "en"));
    }
}
