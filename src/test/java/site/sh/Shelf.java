/*
 * JPA entity for table SH_SHELF with a name column and the set of Books that point at it.
 */
package site.sh;

import java.util.Set;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.OneToMany;
import javax.persistence.Table;

import org.bribetec.bean.PersistentObject;

@Entity
@Table(name = "SH_SHELF")
public class Shelf extends PersistentObject {
	private static final long serialVersionUID = 1L;
	@Column(name = "NAME")
	private String name;
	/**
	 * Inverse side owned by Book.shelf, so the SHELF_ID join column lives in SH_BOOK.
	 */
	@OneToMany(mappedBy = "shelf")
	private Set<Book> books;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public Set<Book> getBooks() {
		return books;
	}
}
