/*
 * One stored FAQ entry, a question with its answer, that can also serve as a list row through
 * MultiItemEntity. getItemType returns 1, while FAQItem returns 0, so a multi-type adapter can
 * tell this answer row from a question header.
 */
package cyrobex.com.project.database;

import java.io.Serializable;

import com.chad.library.adapter.base.entity.MultiItemEntity;
import org.litepal.annotation.Column;

public class System_Faq extends DBSupport<System_Faq> implements Serializable, MultiItemEntity {

    protected transient int id;
    @Column(unique = true)
    protected String MyId;
    private String Question;
    private String Answer;

    @Override
    public int getId() {
        return id;
    }

    @Override
    public void setId(int id) {
        this.id = id;
    }

    @Override
    public String getMyId() {
        return MyId;
    }

    @Override
    public void setMyId(String myId) {
        MyId = myId;
    }

    public String getQuestion() {
        return Question;
    }

    public String getAnswer() {
        return Answer;
    }

    @Override
    public int getItemType() {
        return 1;
    }
}
