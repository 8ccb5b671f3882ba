package mq.psy.jwatch.core.code;

/**
 * The value a key code stands for in a focal master file: a behavior or a modifier, named by its
 * description.
 */
public class Behavior {
	private String description;

	public Behavior(String description) {
		this.description = description;
	}

	public String getName() {
		return description;
	}

	public String getNameLabel() {
		return description;
	}

	public String getDescription() {
		return description;
	}
}
