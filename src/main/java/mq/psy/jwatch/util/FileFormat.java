package mq.psy.jwatch.util;

/**
 * A file type the load-savers read and write: its description and its extension (with the dot).
 */
public class FileFormat {
	private String description;

	private String extension;

	public FileFormat(String description, String extension) {
		this.description = description;
		this.extension = extension;
	}

	public String getDescription() {
		return description;
	}

	public String getExtension() {
		return extension;
	}
}
