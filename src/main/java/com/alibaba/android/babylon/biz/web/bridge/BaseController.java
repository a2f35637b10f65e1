/*
 * Reflective action dispatcher: on construction it indexes every public method carrying
 * ActionAnnotation by lowercase name. onJsCall looks the name up, invokes the method and turns its
 * return value into the string sent back to the page. Sync actions produce a result string; async
 * actions receive the callback id first and return null, leaving the answer to AsyncBridgeManager.
 * Any exception becomes an ErrorActionResult holding the unwrapped cause's stack frames.
 */
package com.alibaba.android.babylon.biz.web.bridge;

import com.alibaba.android.babylon.biz.web.bridge.action.ActionResult;
import com.alibaba.android.babylon.biz.web.bridge.action.ErrorActionResult;

import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;

import unnamed.Logger2;

class BaseController implements IControllerInvoker {

	private Map<String, MethodDescription> actions;

	public BaseController() {
		// This runs inside the superclass constructor, but getClass() is the runtime subclass, so
		// subclass actions are indexed before the subclass's own fields are assigned.
		buildAction();
	}

	private void buildAction() {
		actions = new HashMap<String, MethodDescription>();
		Method[] methodList = getClass().getMethods();											// 获得所有的公有方法, 包括父类的方法
		for (int i = 0; i < methodList.length; i++) {
			Method method = methodList[i];
			if (method.isAnnotationPresent(ActionAnnotation.class)) {							// 判断ActionAnnotation
				// Names that differ only in case collapse onto one key; whichever method
				// getMethods returns later wins, and that order is unspecified.
				String funName = method.getName().toLowerCase();								//  小写, 忽略大小写
				MethodDescription md = new MethodDescription(isAsyncAction(method), method);
				actions.put(funName, md);
			}
		}

	}
	
	private boolean isAsyncAction(Method action) {
	    ActionAnnotation anno = action.getAnnotation(ActionAnnotation.class);
	    return (anno == null ? false : anno.isAsyn());
	}

	@Override
	public boolean isAsync(String funName) {
		// funName must be non-null; unknown names are treated as synchronous.
		MethodDescription action = actions.get(funName.toLowerCase());
		return action == null ? false : action.isAsync;
	}

	@Override
	public void onActivityResume() {
		// 除非重写，否则不做任何事
	}

	@Override
	public boolean onBackPressed() {
		return false;
	}

	@Override
	public String onJsCall(String callbackId, String funName, String... args) {

		String s = "Not found action in controller";
		if (actions != null) {																	// 如果该类中存在方法

			MethodDescription method = actions.get(funName.toLowerCase());
			if (method == null) {
				s = "not found the method " + funName;
			} else {

				ActionResult result = new ActionResult("");										// 默认的空
				try {
					ModelBinder binder = new ModelBinder();										// 获取参数信息
					if (method.isAsync) {														// 如果为异步, 直接执行, 无返回值
						// Async actions must take (String callbackId, String... args), so invoke
						// receives exactly two arguments: the id and the whole String array.
						method.action.invoke(this, callbackId, binder.binder(args));

						return null;
					}

					// Because binder returns Object rather than Object[], invoke wraps it as the
					// single argument, so the method's String... parameter receives the page's
					// array as is.
					Object object = method.action.invoke(this, binder.binder(args));			// 执行方法
					result = makeResult(object);												// 分析返回结果
					// makeResult returns null only for unsupported return types, such as an
					// Integer, and that case becomes this error.
					if (result == null) {
						result = new ErrorActionResult("error when the " + funName + " invoke");
					}
				} catch (Throwable exp) {
					Throwable actual;

					// Reflection wraps the action's own exception in InvocationTargetException, so
					// its cause holds the relevant stack.
					if (exp.getCause() != null) {
						actual = exp.getCause();
					} else {
						actual = exp;
					}

					StringBuilder sb = new StringBuilder();
					sb.append(" method ").append(funName).append(":");

					// The frames are concatenated with no separator.
					for (StackTraceElement ste : actual.getStackTrace()) {
						sb.append(ste);
					}

					String error = sb.toString();

					result = new ErrorActionResult("invoke error " + error);

					// 发现Js Bridge错误
					Logger2.errorOrFile("JsBridge Error", "js bridge error " + error, true);
				}
				s = result.toString();
			}
		}

		return s;
	}

	private ActionResult makeResult(Object object) {
		// A void action, or one returning null as emptyActionResult does, yields an empty result
		// rather than an error.
		if (object == null) {
			return new ActionResult("");
		}

		if (object instanceof String) {
			return new ActionResult((String) object);
		}

		if (object instanceof ActionResult) {
			return (ActionResult) object;
		}

		return null;
	}

	class MethodDescription {
		public boolean isAsync;
		public Method action;
		public int level;

		public MethodDescription(boolean isAsync, Method action) {
			this.isAsync = isAsync;
			this.action = action;
		}

	}

}
