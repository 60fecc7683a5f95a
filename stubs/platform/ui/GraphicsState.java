package platform.ui;

/**
 * Stand-in for the port's runtime: the state Graphics.saveState() gives back, which is its font.
 * Every Font is one, so setFont takes it back.
 */
public class GraphicsState extends Font {
  GraphicsState(int face, int style, int size) {
    super(face, style, size);
  }
}
