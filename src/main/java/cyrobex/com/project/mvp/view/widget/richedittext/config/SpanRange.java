/*
 * Holds a cursor or selection as a start/end pair kept in ascending order, read from an EditText
 * or given directly, and can grow it leftward (clamped at 0) and rightward, either in place or as
 * a new range.
 */
package cyrobex.com.project.mvp.view.widget.richedittext.config;

import android.widget.EditText;

import java.io.Serializable;

/**
 * 标记光标或选中的位置
 */
public class SpanRange implements Serializable {
	private static final long serialVersionUID = 8415527424030047664L;
	// 所选文本的起始点
	private int start;
	// 所选文本的结束点
	private int end;

	public SpanRange(int start, int end) {
		this.start = start;
		this.end = end;
		// Selections made backwards report start after end; swapping keeps start <= end, e.g. (5,
		// 2) becomes [2, 5].
		if (this.start > this.end) {
			int temp = this.end;
			this.end = this.start;
			this.start = temp;
		}
	}

	public SpanRange(EditText editText) {
		this(editText.getSelectionStart(),
				editText.getSelectionEnd());
	}

	/**
	 * 返回起始坐标点
	 */
	public int getStart() {
		return start;
	}

	/**
	 * 生改变光标位置
	 */
	public void extend(int start, int end) {
		this.start = Math.max(0, this.start - start);
		this.end += end;
	}

	/**
	 * 返回结束坐标点
	 */
	public int getEnd() {
		return end;
	}

	/**
	 * 文本扩展
	 */
	public SpanRange widen(int start, int end) {
		start = Math.max(0, this.start - start);
		end = this.end + end;
		return new SpanRange(start, end);
	}

	// 是否为空选区(起止点相同)
	public boolean isEmpty() {
		return !(start != end);
	}

	// 以字符串方式标记出这个位置
	@Override
	public String toString() {
		return "[" + start + ", " + end + "]";
	}
}
