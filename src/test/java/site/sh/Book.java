/*
 * JPA entity for table SH_BOOK with a title column and a many-to-one Shelf joined on SHELF_ID.
 */
package site.sh;

import java.util.Date;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.Table;

import org.bribetec.bean.PersistentObject;

@Entity
@Table(name = "SH_BOOK")
public class Book extends PersistentObject {
	private static final long serialVersionUID = 1L;
	@Column(name = "TITLE")
	private String title;
	@ManyToOne
	@JoinColumn(name = "SHELF_ID")
	private Shelf shelf;

	public Book() {
	}

	public Book(String title, Shelf shelf) {
		this.title = title;
		this.shelf = shelf;
		// This constructor also fills the inherited creator and creation time, creator fixed as
		// tester and time as now; the no-argument constructor leaves both unset.
		this.creatorId = "tester";
		this.createTime = new Date();
	}

	public String getTitle() {
		return title;
	}
}
