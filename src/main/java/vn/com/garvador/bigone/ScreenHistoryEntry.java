/*
 * Holds a history record's screen id, its request arguments and its target screen. The source
 * passed to the constructor is not stored, and the id and arguments are read through the static
 * accessors.
 */
package vn.com.garvador.bigone;

public final class ScreenHistoryEntry {
  private Object[] args;
  private int screenId;
  public BaseScreen target;

  public ScreenHistoryEntry(BaseScreen source, int screenId, Object args[], BaseScreen target) {
    this.screenId = screenId;
    this.args = args;
    this.target = target;
  }

  static Object[] getArgs(ScreenHistoryEntry instance) {
    return instance.args;
  }

  static int getScreenId(ScreenHistoryEntry instance) {
    return instance.screenId;
  }

}
