package app.floating;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

/** Receives the page's getLoginState() result and stores it as JsBridge.setLoginState does. */
public final class LoginStateCallback implements Function1<String, Unit> {
  public static final LoginStateCallback INSTANCE = new LoginStateCallback();

  @Override
  public Unit invoke(String state) {
    // A new bridge per call is enough, because setLoginState writes the login state into
    // FloatingInfoService's static fields.
    new JsBridge().setLoginState(state);
    return Unit.INSTANCE;
  }
}
