/*
 * Callback whose visit method receives one Node at a time.
 */
package app.render;

public interface NodeVisitor {

    public void visit(Node n);
}
