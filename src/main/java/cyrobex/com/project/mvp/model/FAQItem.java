/*
 * Makes a question a top-level expandable row whose children, held by AbstractExpandableItem, are
 * System_Faq answers.
 */
package cyrobex.com.project.mvp.model;

import com.chad.library.adapter.base.entity.AbstractExpandableItem;
import com.chad.library.adapter.base.entity.MultiItemEntity;

import cyrobex.com.project.database.System_Faq;

/**
 * 常见问题（可展开，子项为解答）
 */
public class FAQItem
        extends AbstractExpandableItem<System_Faq>
        implements MultiItemEntity {
    private String question;

    public FAQItem(String question) {
        this.question = question;
    }

    @Override
    public int getItemType() {
        return 0;
    }

    /**
     * Level 0 marks it as the outermost row when the adapter expands or collapses items.
     */
    @Override
    public int getLevel() {
        return 0;
    }

    public String getQuestion() {
        return question;
    }
}
