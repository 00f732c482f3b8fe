/*
 * Maps a stat request to XML through JAXB field access. An acRequest root wraps one stat, which
 * holds a depot, a version spec written as ver_spec1, and an elements list of e tags that each
 * carry an eid attribute. The three-argument constructor builds the whole tree in one step, so new
 * AcRequest("d", "v", {"1", "2"}) marshals to a stat with depot d, ver_spec1 v and two e tags with
 * eid 1 and 2.
 */
package com.mivarex.commons.commands.request.xml;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlElements;
import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement(name = "acRequest")
@XmlAccessorType(XmlAccessType.FIELD)
public class AcRequest implements Serializable {

	private static final long serialVersionUID = 0L;

	/**
	 * JAXB uses this constructor when unmarshalling; stat stays null until it is set.
	 */
	public AcRequest() {}

	public AcRequest(String depot, String versionName, String[] elements) {
		_stat = new Stat(depot, versionName, elements);
	}

	@XmlElement(name = "stat")
	private Stat _stat;

	public Stat getStat() {
		return _stat;
	}

	public void setStat(Stat stat) {
		this._stat = stat;
	}

	@XmlRootElement(name = "stat")
	@XmlAccessorType(XmlAccessType.FIELD)
	public static class Stat {

		@XmlElement(name = "depot")
		private String _depot;

		@XmlElement(name = "ver_spec1")
		private String _verSpec;

		@XmlElement(name = "elements")
		private Elements				elements	= new Elements();

		public Stat() {
		}

		/**
		 * The array is iterated directly, so it must not be null. An empty array leaves the
		 * elements list empty, and each id is appended in array order.
		 */
		public Stat(String depot, String versionName, String[] elements) {
			this._depot = depot;
			this._verSpec = versionName;
			for (String eid: elements) {
				this.elements.addElement(eid);
			}
		}

		public String getDepot() {
			return _depot;
		}

		public void setDepot(String depot) {
			this._depot = depot;
		}

		public String getVerSpec() {
			return _verSpec;
		}

		public void setVerSpec(String verSpec) {
			this._verSpec = verSpec;
		}

		public Stat.Elements getElements() {
			return elements;
		}

		public void setElements(Stat.Elements elements) {
			this.elements = elements;
		}

		@XmlRootElement(name = "elements")
		@XmlAccessorType(XmlAccessType.FIELD)
		public static class Elements {

			/**
			 * Each entry is written as a repeated e tag directly under elements, with no extra
			 * wrapper.
			 */
			@XmlElements(value = { @XmlElement(name = "e") })
			private List<Element>	elements	= new ArrayList<Element>();

			public Elements() {
			}

			/**
			 * Builds a list holding exactly one e entry for the given id.
			 */
			public Elements(String elementId) {
				addElement(elementId);
			}

			public List<Element> getElements() {
				return elements;
			}

			public void setElements(List<Element> elements) {
				this.elements = elements;
			}

			public void addElement(String elementId) {
				this.elements.add(new Element(elementId));
			}

			@XmlRootElement(name = "e")
			@XmlAccessorType(XmlAccessType.FIELD)
			public static class Element {

				/**
				 * Bound as an attribute rather than as child text, so an entry serializes as an
				 * empty e tag carrying only eid.
				 */
				@XmlAttribute(name = "eid")
				private String	elementId;

				public Element() {
				}

				public Element(String elementId) {
					this.elementId = elementId;
				}

				public String getElementId() {
					return elementId;
				}

				public void setElementId(String elementId) {
					this.elementId = elementId;
				}

			}

		}

	}

}
