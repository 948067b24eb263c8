/*
 * Maps a weight to a value from a 32-entry table of 2.5 × x^1.5, sampled at x = i/32 when
 * constructed; weights of 1 or more give 1.
 */
package unnamed;

/**
 * Weights app uses by how recent they are.
 */
public class DecayCurve {
  private float[] table;

  public DecayCurve() {
    table = buildTable(32);
  }

  public float decay(float weight) {
    // The cast truncates, so weight 0.5 gives index 16 and the value 2.5 × 0.5^1.5 ≈ 0.88.
    int index = (int)(weight * table.length);
    return index >= 32 ? 1 : table[index];
  }

  private static float[] buildTable(int size) {
    float[] values = new float[size];
    for(int i = 0; i < size; ++i) {
      values[i] = curve(i / (float) size);
    }
    return values;
  }

  /**
   * Returns 2.5 * norm^1.5.
   */
  private static float curve(float norm) {
    return (float) (Math.pow(norm, 1.5) * 2.5);
  }
}
