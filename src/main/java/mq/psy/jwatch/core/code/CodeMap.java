package mq.psy.jwatch.core.code;

import mq.psy.jwatch.model.Code;

/**
 * A key code and the behavior or modifier it stands for.
 */
public class CodeMap {
	private Code code;

	private Behavior value;

	public CodeMap(Code code, Behavior value) {
		this.code = code;
		this.value = value;
	}

	public Code getCode() {
		return code;
	}

	public Behavior getValue() {
		return value;
	}
}
