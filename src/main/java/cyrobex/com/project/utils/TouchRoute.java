/*
 * Tracks one pointer's position across touch events. start records the down point, each move
 * shifts the current point into last, and the deltas give the step between the last two events.
 * Example: start(10, 10) then move(15, 12) gives deltas of 5 and 2; before any move, both deltas
 * are 0.
 */
package cyrobex.com.project.utils;

/**
 * 坐标工具类
 **/

public final class TouchRoute {

  private float downX, downY, lastX, lastY, currentX, currentY;

  public void reset() {
    start(0, 0);
  }

  public void start(float x, float y) {
    downX = x;
    downY = y;

    lastX = downX;
    lastY = downY;

    currentX = downX;
    currentY = downY;
  }

  public float getDeltaX() {
    return currentX - lastX;
  }

  /**
   * 移动
   *
   * @param x x坐标
   * @param y y坐标
   */
  public void move(float x, float y) {
    lastX = currentX;
    lastY = currentY;

    currentX = x;
    currentY = y;
  }

  public float getDeltaY() {
    return currentY - lastY;
  }

  @Override
  public String toString() {
    return "FloatRoute [downX=" + downX + ", downY=" + downY + ", lastX=" + lastX + ", lastY=" + lastY + ", currentX="
        + currentX + ", currentY=" + currentY + "]";
  }

}
