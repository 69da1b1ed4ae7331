package cyrobex.com.project.mvp.view.widget.richedittext.span;

/**
 * 值的提供者
 */
public interface ValueProvider<V> {

    // ImageSpan --> String
    // Color	     --> Integer
    // Boolean   --> Boolean
    V getValue();

}
