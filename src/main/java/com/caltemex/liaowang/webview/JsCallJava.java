/*
 * Collects, at construction, the public static methods of injectedCls whose first parameter is
 * WebView, grouped by name, and builds the bridge script once. For each prompt message, findMethod
 * picks an overload that fits the argument count and types, convert turns each JSON value into a
 * Java argument, and the method is invoked with the WebView put first. result then wraps the
 * return value or the error as the JSON reply.
 */
package com.caltemex.liaowang.webview;

import android.webkit.WebView;

import com.caltemex.liaowang.utils.JsonUtil;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * JS调Java的桥：收集injectedCls里第一个参数为WebView的public static方法，
 * 生成注入页面的JS，并执行页面经prompt发来的调用。消息格式见InjectedChromeClient。
 */
public class JsCallJava {

    private final String mInjectedName;
    /**
     * Maps each method name to all its qualifying overloads. The linked map keeps the order of
     * first appearance, which is also the order of the generated JS functions.
     */
    private final Map<String, List<Method>> mMethods = new LinkedHashMap<String, List<Method>>();
    private final String mPreloadInterfaceJS;

    public JsCallJava(String injectedName, Class injectedCls) {
        mInjectedName = injectedName;
        // getMethods returns public methods only, including inherited ones, so public static
        // methods declared in superclasses are exposed too.
        for (Method method : injectedCls.getMethods()) {
            Class<?>[] types = method.getParameterTypes();
            // Instance methods are skipped because call invokes with a null receiver.
            if (!Modifier.isStatic(method.getModifiers()) || types.length == 0 || types[0] != WebView.class) {
                continue;
            }
            List<Method> list = mMethods.get(method.getName());
            if (list == null) {
                list = new ArrayList<Method>();
                mMethods.put(method.getName(), list);
            }
            list.add(method);
        }
        StringBuilder js = new StringBuilder();
        // The script returns early if window[name].__bridge already exists. cbs holds the page's
        // JS callbacks, and b.callback(index, permanent, ...) clears a slot after one call unless
        // permanent is true. __call sends functions as their cbs index, and null, undefined,
        // objects and arrays as type "object", with undefined changed to null. For example,
        // b.foo("a", 2, fn) sends
        // {"method":"foo","types":["string","number","function"],"args":["a",2,0]}. A reply with
        // code other than 200 becomes a thrown Error.
        js.append("(function(){if(window.").append(injectedName).append("&&window.").append(injectedName)
                .append(".__bridge){return;}")
                .append("var cbs=[];var b={__bridge:true};")
                .append("b.callback=function(index,permanent){var f=cbs[index];if(!permanent){cbs[index]=null;}")
                .append("if(f){f.apply(null,Array.prototype.slice.call(arguments,2));}};")
                .append("b.__call=function(method,a){var types=[],args=[];for(var i=0;i<a.length;i++){")
                .append("var v=a[i],t=typeof v;if(t==='function'){cbs.push(v);v=cbs.length-1;}")
                .append("else if(t!=='string'&&t!=='number'&&t!=='boolean'){t='object';if(v===undefined){v=null;}}")
                .append("types.push(t);args.push(v);}")
                .append("var r=JSON.parse(prompt(JSON.stringify({method:method,types:types,args:args}),''));")
                .append("if(r.code!==200){throw new Error(r.result);}return r.result;};");
        // Only one JS function is made per name; it forwards its arguments, and the overload is
        // chosen in Java.
        for (String name : mMethods.keySet()) {
            js.append("b.").append(name).append("=function(){return b.__call('").append(name)
                    .append("',arguments);};");
        }
        js.append("window.").append(injectedName).append("=b;})();");
        mPreloadInterfaceJS = js.toString();
    }

    /**
     * 注入页面、定义window[injectedName]的JS
     */
    public String getPreloadInterfaceJS() {
        return mPreloadInterfaceJS;
    }

    /**
     * 注入完成后在页面里派发"JsBridgeReady"事件
     */
    public String getPreloadEventJS(WebView webView) {
        // Does not use webView. It dispatches a non-bubbling, non-cancelable "JsBridgeReady" event
        // on document.
        return "(function(){var e=document.createEvent('Events');e.initEvent('JsBridgeReady',false,false);"
                + "document.dispatchEvent(e);})();";
    }

    /**
     * 执行一条prompt消息，返回 {"code":200,"result":返回值} 或 {"code":500,"result":"错误说明"}
     */
    public String call(WebView webView, String message) {
        try {
            JSONObject call = new JSONObject(message);
            // A missing "method" key throws JSONException and gets a code 500 reply from the last
            // catch.
            String name = call.getString("method");
            JSONArray types = call.optJSONArray("types");
            JSONArray args = call.optJSONArray("args");
            // Missing args counts as zero arguments. If args is present but types is missing, the
            // type lookup fails and the call ends in a 500 reply.
            int count = args == null ? 0 : args.length();
            Method method = findMethod(name, types, args, count);
            if (method == null) {
                return result(500, "方法不存在: " + name + "(" + count + "个参数)");
            }
            Class<?>[] paramTypes = method.getParameterTypes();
            // The slots are one more than the JS argument count, because the first always holds
            // the WebView.
            Object[] values = new Object[count + 1];
            values[0] = webView;
            for (int i = 0; i < count; i++) {
                values[i + 1] = convert(webView, paramTypes[i + 1], types.getString(i), args.get(i));
            }
            // Static methods are invoked with a null receiver. A void method returns null, which
            // becomes a JSON null result.
            return result(200, method.invoke(null, values));
        } catch (InvocationTargetException e) {
            // Covers an exception thrown inside the Java method itself; the message carries the
            // cause's toString.
            return result(500, "执行出错: " + e.getCause());
        } catch (Exception e) {
            // Covers everything else: malformed JSON, a wrong argument value, or an inaccessible
            // method.
            return result(500, "调用出错: " + e);
        }
    }

    private Method findMethod(String name, JSONArray types, JSONArray args, int count) throws JSONException {
        List<Method> list = mMethods.get(name);
        if (list == null) {
            return null;
        }
        for (Method method : list) {
            Class<?>[] paramTypes = method.getParameterTypes();
            // An overload is a candidate only if it takes exactly the JS arguments plus the
            // WebView.
            if (paramTypes.length != count + 1) {
                continue;
            }
            boolean match = true;
            // Every argument has to fit. The first fitting overload wins, so when two fit, the
            // choice depends on getMethods order, which reflection does not define.
            for (int i = 0; i < count && match; i++) {
                match = matches(paramTypes[i + 1], types.getString(i), args.get(i));
            }
            if (match) {
                return method;
            }
        }
        return null;
    }

    private static boolean matches(Class<?> p, String type, Object value) {
        if (value == JSONObject.NULL) {
            // A JS null or undefined fits any reference parameter but no primitive, so null for an
            // int parameter has no match.
            return !p.isPrimitive();
        }
        if ("string".equals(type)) {
            return p == String.class;
        }
        if ("number".equals(type)) {
            // Only the four primitive types fit here; an Integer, short or Number parameter does
            // not.
            return p == int.class || p == long.class || p == double.class || p == float.class;
        }
        if ("boolean".equals(type)) {
            return p == boolean.class;
        }
        if ("object".equals(type)) {
            // A JS object arrives as JSONObject and an array as JSONArray, so a JSONObject,
            // JSONArray or Object parameter fits.
            return p.isInstance(value);
        }
        if ("function".equals(type)) {
            // The parameter type must be exactly JsCallback.
            return p == JsCallback.class;
        }
        return false;
    }

    private Object convert(WebView webView, Class<?> p, String type, Object value) {
        if (value == JSONObject.NULL) {
            return null;
        }
        if ("number".equals(type)) {
            // org.json parses numbers as Integer, Long or Double, so narrowing truncates: 2.7
            // passed to an int parameter becomes 2.
            Number n = (Number) value;
            if (p == int.class) {
                return n.intValue();
            } else if (p == long.class) {
                return n.longValue();
            } else if (p == float.class) {
                return n.floatValue();
            }
            return n.doubleValue();
        }
        if ("function".equals(type)) {
            // The number is the callback's index in the page's cbs array, which JsCallback uses to
            // call back into the page.
            return new JsCallback(webView, mInjectedName, ((Number) value).intValue());
        }
        // Strings, booleans, JSONObject and JSONArray are passed through as parsed.
        return value;
    }

    private static String result(int code, Object value) {
        try {
            JSONObject json = new JSONObject();
            json.put("code", code);
            if (value == null) {
                json.put("result", JSONObject.NULL);
            } else if (value instanceof String || value instanceof Number || value instanceof Boolean
                    || value instanceof JSONObject || value instanceof JSONArray) {
                // Values that org.json can hold directly are put as they are.
                json.put("result", value);
            } else {
                // Other objects are serialised with JsonUtil's Gson and parsed back, so the reply
                // embeds structured JSON instead of a quoted string. A WebUser, for example,
                // becomes an object with fields such as user_id.
                json.put("result", new JSONTokener(JsonUtil.toJson(value)).nextValue());
            }
            return json.toString();
        } catch (JSONException e) {
            // This reply is built by hand because JSONObject itself just failed. quote escapes the
            // message so the text stays valid JSON.
            return "{\"code\":500,\"result\":" + JSONObject.quote("返回值无法转换: " + e.getMessage()) + "}";
        }
    }
}
