/*
 * A WebView with JavaScript, DOM storage and file access turned on that hosts a page containing an
 * element with id momoe-iframe and talks to it through window messages. The static get*Js methods
 * build scripts that either post a message into that iframe or install message listeners which
 * call methods on the page's window.app object; getOneStepJs and getQuickPayJs return bare script,
 * while the others carry a javascript: prefix. submitForm submits a form that those listeners
 * appended to the page. loadUrl sets iframeLoaded on every call, and setIframeLoaded lets the
 * caller reset it.
 */
package com.veldania.view;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.ConsoleMessage;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.RelativeLayout;

import com.veldania.R;
import com.veldania.utils.LogUtils;

public class MomoeWebview extends WebView {

    private boolean iframeLoaded;

    public MomoeWebview(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        configure();
    }

    public MomoeWebview(Context context, AttributeSet attrs) {
        super(context, attrs);
        configure();
    }

    private void configure() {
        getSettings().setJavaScriptEnabled(true);

        getSettings().setBuiltInZoomControls(true);
        getSettings().setDisplayZoomControls(false);

        getSettings().setDomStorageEnabled(true);
        getSettings().setAllowFileAccess(true);
        getSettings().setPluginState(WebSettings.PluginState.ON);

        // This call replaces the previous one, so ON_DEMAND is the plugin state in effect.
        getSettings().setPluginState(WebSettings.PluginState.ON_DEMAND);
        // Sends page console output and alert text to the debug log.
        setWebChromeClient(new WebChromeClient() {
            @Override
            public boolean onConsoleMessage(ConsoleMessage cmsg) {

                LogUtils.logDebugTag("WebView", cmsg.message());
                // Returning true marks the console message as handled.
                return true;
            }

            @Override
            public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
                LogUtils.logDebugTag("WebView", "WebView: " + message);
                // After logging, the default alert handling still runs.
                return super.onJsAlert(view, url, message, result);
            }
        });

    }


    /**
     * Posts a fixed string to the iframe's window with target origin "*"; the script fails in the
     * page if no element has that id.
     */
    public static String getInitiateQuickUpiJs() {
        StringBuilder sb = new StringBuilder();
        sb.append("javascript:");
        sb.append(
                "(function() {" +
                        "receiver = document.getElementById('momoe-iframe').contentWindow;" +
                        "receiver.postMessage(\"MOMOE_IFRAME_INITIATE_QUICK_UPI\", \"*\");" +
                        "return false;" +
                        "})()"
        );
        return sb.toString();
    }

    /**
     * The listener ignores data that is not JSON or parses to null, sends a kmUrl to
     * window.app.openUrl, and otherwise appends obj.form to the body and passes formId to
     * window.app.createOrder. The var obj line redeclares the parameter without clearing it, so
     * obj.data still reads the message before obj is replaced by the parsed value.
     */
    public static String getJs() {
        String js =
                "(function() { window.addEventListener('message', function(obj) {" +
                        "var momoeFrame = document.getElementById('momoe-iframe');" +
                        "if (momoeFrame && obj.source !== momoeFrame.contentWindow) { return; }" +
                        "var obj; " +
                        "try { obj = JSON.parse(obj.data);} catch (e) {};" +
                        "if(obj == null){ return;}" +
                        "if(obj.kmUrl != null){window.app.openUrl(obj.kmUrl);}" +
                        "else if(obj.formId != null){" +
                        "document.body.innerHTML += obj.form;" +
                        "window.app.createOrder(obj.formId);}" +
                        "}, false);" +
                        "})();";
        // Logs the whole script at debug level.
        LogUtils.logDebugTag("js", "js: " + js);
        StringBuilder sb = new StringBuilder();
        sb.append("javascript:");
        sb.append(js);
        return sb.toString();
    }

    /**
     * Same as getInitiateQuickUpiJs but posts a different message string.
     */
    public static String getValidateJs() {
        StringBuilder sb = new StringBuilder();
        sb.append("javascript:");
        sb.append(
                "(function() {" +
                        "receiver = document.getElementById('momoe-iframe').contentWindow;" +
                        "receiver.postMessage(\"click button\", \"*\");" +
                        "return false;" +
                        "})()"
        );
        return sb.toString();
    }


    /**
     * Acts only on messages from the momoe-iframe window and sets the iframe height to 130 on each
     * one. A JSON object with a momoe field gets its form appended and createOrder called; other
     * parsed values stop there. Strings that fail to parse pick a case: auth options set height
     * 130 or 165, card modes pass a fixed id to paymentOptionId, and any other string goes to
     * hideIframe. momoeObj and result are assigned without var, so they become page globals.
     */
    public static String getOneStepJs() {
        StringBuilder sb = new StringBuilder();
        sb.append(
                "(function() {" + "window.addEventListener('message', function(obj) {" +
                        "var momoeFrame = document.getElementById('momoe-iframe');" +
                        "if (!momoeFrame || obj.source !== momoeFrame.contentWindow) { return; }" +
                        "document.getElementById(\"momoe-iframe\").setAttribute(\"height\",\"130\");" + "momoeObj = obj;" +
                        "result = obj.data;" + "try{" + "var jsonResult = JSON.parse(result);" + "if (jsonResult) {" +
                        "if (!jsonResult.momoe) {" + "return;" + "}" + "document.body.innerHTML += jsonResult.form;" +
                        "window.app.createOrder(jsonResult.formId);" + "return false;" + "}" + "} catch(e) {" +
                        "switch (result) {" +
                        "case 'MOMOE_IFRAME_VALID':" + "break;" +
                        "case 'MOMOE_IFRAME_CARD_AUTH_OPTIONS_DISABLED':" +
                        "document.getElementById(\"momoe-iframe\").setAttribute(\"height\",\"130\");" + "break;" +
                        "case 'MOMOE_IFRAME_CARD_AUTH_OPTIONS_ENABLED':" +
                        "document.getElementById(\"momoe-iframe\").setAttribute(\"height\",\"165\");" + "break;" +
                        "case 'MOMOE_IFRAME_CARD_MODE_CC':" + "window.app.paymentOptionId(162);" + "break;" +
                        "case 'MOMOE_IFRAME_CARD_MODE_DC':" + "window.app.paymentOptionId(163);" + "break;" +
                        "default:" +
                        "window.app.hideIframe(result);" + "break;" + "}" +
                        "}" + "}, false);" + "})();");
        LogUtils.logDebugTag("js", "js: " + sb.toString());
        return sb.toString();
    }

    /**
     * Same listener as getOneStepJs minus the card mode cases, so those strings reach the default
     * branch and call hideIframe.
     */
    public static String getQuickPayJs() {
        StringBuilder sb = new StringBuilder();
        sb.append(
                "(function() {"
                        + "window.addEventListener('message', function(obj) {"
                        + "var momoeFrame = document.getElementById('momoe-iframe');"
                        + "if (!momoeFrame || obj.source !== momoeFrame.contentWindow) { return; }"
                        + "document.getElementById(\"momoe-iframe\").setAttribute(\"height\",\"130\");"
                        + "momoeObj = obj;"
                        + "result = obj.data;"
                        + "try{"
                        + "var jsonResult = JSON.parse(result);"
                        + "if (jsonResult) {"
                        + "if (!jsonResult.momoe) {"
                        + "return;"
                        + "}"
                        + "document.body.innerHTML += jsonResult.form;"
                        + "window.app.createOrder(jsonResult.formId);"
                        + "return false;"
                        + "}"
                        + "} catch(e) {"
                        + "switch (result) {"
                        + "case 'MOMOE_IFRAME_VALID':"
                        + "break;"
                        + "case 'MOMOE_IFRAME_CARD_AUTH_OPTIONS_DISABLED':"
                        + "document.getElementById(\"momoe-iframe\").setAttribute(\"height\",\"130\");"
                        + "break;"
                        + "case 'MOMOE_IFRAME_CARD_AUTH_OPTIONS_ENABLED':"
                        + "document.getElementById(\"momoe-iframe\").setAttribute(\"height\",\"165\");"
                        + "break;"
                        + "default:"
                        + "window.app.hideIframe(result);"
                        + "break;"
                        + "}"
                        + "}"
                        + "}, false);"
                        + "})();"
        );
        LogUtils.logDebugTag("js", "js: " + sb.toString());
        return sb.toString();
    }

    public boolean isIframeLoaded() {
        return iframeLoaded;
    }

    /**
     * True only when the direct parent has id rl_parent; it assumes any parent is a ViewGroup.
     */
    public boolean isAttachedToRootLayout() {
        ViewGroup parent = (ViewGroup) getParent();
        return parent != null && parent.getId() == R.id.rl_parent;
    }

    public void moveToRootLayout(Activity activity) {
        // Hierarchy changes are posted to the UI thread so this method can be called from any
        // thread.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ViewGroup viewGroup = (ViewGroup) getParent();
                if (viewGroup != null) {
                    // A view may have only one parent, so it is detached before being added to
                    // rl_parent.
                    viewGroup.removeView(MomoeWebview.this);
                }
                RelativeLayout mainLayout = (RelativeLayout) activity.findViewById(R.id.rl_parent);
                // Fills the whole root layout.
                RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                setLayoutParams(layoutParams);
                mainLayout.addView(MomoeWebview.this);
                mainLayout.requestLayout();

                // The toolbar lookup may return null, and the resulting exception is caught and
                // printed so the move still completes.
                try {
                    activity.findViewById(R.id.toolbar).setVisibility(View.GONE);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    public void submitForm(String formId) {
        StringBuilder sb = new StringBuilder();
        sb.append("javascript:");
        sb.append(
                "document.getElementById('" + formId + "').submit()"
        );
        LogUtils.logDebugTag("html", "JS DATA: " + sb.toString());
        // Goes through this class's loadUrl, so it also sets iframeLoaded.
        this.loadUrl(sb.toString());
    }

    @Override
    public void loadUrl(String url) {
        super.loadUrl(url);
        // Set after every load call, including javascript: URLs, so it records that a load was
        // requested, not that the iframe finished loading.
        iframeLoaded = true;
    }

    public void setIframeLoaded(boolean iframeLoaded) {
        this.iframeLoaded = iframeLoaded;
    }
}
