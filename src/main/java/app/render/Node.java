package app.render;

import java.util.ArrayList;

/**
 * What the render passes visit: the scene, its render context and textures, the callback that
 * draws the content, and its extents (the first one's min is the light direction).
 */
public class Node {

    public Scene scene;
    public RenderContext renderContext;
    public TextureManager textures;
    public Renderer.Callback callback;
    /**
     * An empty list means no light direction, and RendererTest shows the shadow render is then
     * skipped.
     */
    public ArrayList<Extent> extents = new ArrayList<>();
}
