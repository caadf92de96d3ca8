/*
 * Wraps an int code posted over EventBus; equality and hash depend on the code alone, so two
 * instances with the same code are equal.
 */
package app.floating;

public final class EventCode {
  public final int code;

  public EventCode(int code) {
    this.code = code;
  }

  @Override
  public boolean equals(Object o) {
    if (this == o) return true;
    if (!(o instanceof EventCode)) return false;
    EventCode that = (EventCode) o;
    return code == that.code;
  }

  @Override
  public int hashCode() {
    return Integer.hashCode(code);
  }

  @Override
  public String toString() {
    return "Event(e=" + code + ")";
  }
}
