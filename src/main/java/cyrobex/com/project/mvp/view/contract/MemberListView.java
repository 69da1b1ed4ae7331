/*
 * View contract that only receives a list of MemberManagerBean items to show.
 */
package cyrobex.com.project.mvp.view.contract;

import java.util.List;

import cyrobex.com.project.mvp.model.MemberManagerBean;

public interface MemberListView {
    void showMembers(List<MemberManagerBean> members);
}
