/* Tests of the exports: .MUS command text, MusicXML, note XML and the patch handler. */
package com.softsynth.jmsl.score;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import com.softsynth.jmsl.DimensionNameSpace;
import com.softsynth.jmsl.score.operators.DurationReporter;
import com.softsynth.jmsl.score.operators.UnbalancedRepeatsReporter;
import com.softsynth.jmsl.score.util.MusicXMLWriter;
import com.softsynth.jmsl.util.Patch;

import java.io.PrintWriter;
import java.io.StringReader;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.junit.Test;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.xml.sax.InputSource;

public class ExportTest {

	/**
	 * Bean with two readable properties for the user-bean test; its label holds double quotes to
	 * check their encoding.
	 */
	public static class Bean {
		public String getLabel() { return "a \"b\""; }
		public int getCount() { return 3; }
	}

	private static Element parse(String xml) throws Exception {
		DocumentBuilder db = DocumentBuilderFactory.newInstance().newDocumentBuilder();
		// Any external DTD or entity is read as empty input, so parsing needs no network access.
		db.setEntityResolver((pub, sys) -> new InputSource(new StringReader("")));
		return db.parse(new InputSource(new StringReader(xml))).getDocumentElement();
	}

	/**
	 * Direct element children of e in document order, keeping only the given tag or every element
	 * when tag is null; text and deeper elements are skipped.
	 */
	private static List<Element> kids(Element e, String tag) {
		List<Element> r = new ArrayList<Element>();
		for (Node c = e.getFirstChild(); c != null; c = c.getNextSibling())
			if (c instanceof Element && (tag == null || tag.equals(c.getNodeName())))
				r.add((Element) c);
		return r;
	}

	/**
	 * Follows a slash path through first matching children, as in "pitch/step", and returns the
	 * last one's text; a missing step throws from get(0).
	 */
	private static String text(Element e, String path) {
		for (String t : path.split("/"))
			e = kids(e, t).get(0);
		return e.getTextContent();
	}

	/**
	 * One " tag=value" per child with that tag, as in " tie=start tie=stop", or an empty string
	 * when there are none.
	 */
	private static String attrs(Element e, String tag, String name) {
		String s = "";
		for (Element c : kids(e, tag))
			s += " " + tag + "=" + c.getAttribute(name);
		return s;
	}

	// one MusicXML note as "[+]C4/960/quarter[.] tie=.. tied=.. 3:2[:eighth] beam=.. tuplet=.."
	private static String summary(Element n) {
		Element nt = kids(n, "notations").get(0);
		// A chord element marks a note that sounds with the one before it, shown as a leading
		// plus.
		String s = kids(n, "chord").isEmpty() ? "" : "+";
		s += kids(n, "rest").isEmpty() ? text(n, "pitch/step") + text(n, "pitch/octave") : "rest";
		s += "/" + text(n, "duration") + "/" + text(n, "type");
		for (int i = 0; i < kids(n, "dot").size(); i++)
			s += ".";
		// tie elements sit on the note itself and tied ones under notations; both are listed so
		// each tie is checked in both places.
		s += attrs(n, "tie", "type") + attrs(nt, "tied", "type");
		for (Element tm : kids(n, "time-modification")) {
			s += " " + text(tm, "actual-notes") + ":" + text(tm, "normal-notes");
			if (!kids(tm, "normal-type").isEmpty())
				s += ":" + text(tm, "normal-type");
		}
		if (!kids(n, "beam").isEmpty())
			s += " beam=" + text(n, "beam");
		return s + attrs(nt, "tuplet", "type");
	}

	@Test
	public void scoreWriterWritesMusCommandsPerMeasure() {
		Score score = new Score(1, 800, 600);
		score.addMeasure(4, 4);
		// Four quarters fill the 4/4 measure, so the rest that follows (pitch 0 with zero hold and
		// velocity) opens a second measure that addNote creates.
		for (double p : new double[] { 60, 60, 60, 66 })
			score.addNote(1.0, p, 0.5, 0.8);
		score.addNote(1.0, 0, 0, 0);
		// Four sixteenths beamed together, with the beam left open only after the last, then a
		// half note complete the second measure.
		double[] run = { 72, 74, 72, 71 };
		for (int i = 0; i < run.length; i++)
			score.addNote(0.25, run[i], 0.5, 0.2).setBeamedOut(i < run.length - 1);
		score.addNote(2.0, 67, 0.5, 1.6);
		StringWriter sw = new StringWriter();
		// Each measure block ends with a save line built from the prefix, two digits and a letter,
		// as pre00A.MUS and pre00B.MUS show.
		new ScoreWriter(score, new PrintWriter(sw), "tmpl", "pre").write();
		// a repeated name or duration becomes "/", the octave only when it changes; the empty
		// second track still writes its "/M" and four ";" lines; the time signature only when new
		List<String> expected = Arrays.asList(
				"rs", "", "G tmpl", "IN1 0 0 1 200", "0 200",
				"M1/4/4/C4/C//Fs/M;", "q///q;", ";", ";", ";",
				"/M;", ";", ";", ";", ";", "", "SA pre00A.MUS",
				"rs", "", "G tmpl", "IN1 0 0 1 200", "0 200",
				"M1/r/C5/D/C/B4/G/M;", "q/s////h;", ";", "1 4;", ";",
				"/M;", ";", ";", ";", ";", "", "SA pre00B.MUS", "");
		// \R splits on any line break and -1 keeps the trailing empty string, so the final newline
		// is checked too.
		assertEquals(expected, Arrays.asList(sw.toString().split("\\R", -1)));
	}

	@Test
	public void musicXMLWriterWritesPartsMeasuresAndNotes() throws Exception {
		Score score = new Score(2, 800, 600);
		score.setName("Test");
		score.addMeasure(4, 4);
		score.getMeasure(0).getStaff(1).setClef(Clef.BASS_CLEF);
		score.addNote(1.0, 60, 0.5, 0.8);
		Note chord = score.addNote(1.0, 64, 0.5, 0.8);
		chord.setDynamic(Note.DYNAMIC_MF);
		chord.addInterval(67); // the interval copies the dynamic; only the main note writes it
		// A dotted quarter tied into an eighth of the same pitch must give a start and a stop in
		// both tie and tied.
		score.addNote(1.5, 69, 0.5, 1.2).setTiedOut(true);
		score.addNote(0.5, 69, 0.5, 0.4);
		// Three notes of 1/3 beat form a triplet: at 960 divisions per quarter each lasts 320,
		// with time modification 3:2 and tuplet start and stop on the outer notes.
		for (int i = 0; i < 3; i++)
			score.addNote(1.0 / 3, 72 + 2 * i, 0.5, 0.2).setBeamedOut(i < 2);
		score.addNote(1.0, 0, 0, 0);
		score.addNote(2.0, 67, 0.5, 1.6);
		// The whole note on the bass staff is expected in part 2's first measure, leaving its
		// second measure with no notes.
		score.setCurrentStaffNumber(1);
		score.addNote(4.0, 48, 0.5, 3.0);
		StringWriter sw = new StringWriter();
		new MusicXMLWriter(score, new PrintWriter(sw)).write();
		Element root = parse(sw.toString());

		assertEquals("score-partwise", root.getNodeName());
		assertEquals("Test", text(root, "work/work-title"));
		List<Element> sp = kids(kids(root, "part-list").get(0), "score-part");
		assertEquals("P2", sp.get(1).getAttribute("id"));
		assertEquals("Voice 2", text(sp.get(1), "part-name"));
		List<Element> parts = kids(root, "part");
		assertEquals(2, parts.size());
		String[][] clefs = { { "G", "2" }, { "F", "4" } };
		// Filled part by part and measure by measure: entries 0 and 1 hold part 1's measures,
		// entries 2 and 3 part 2's.
		List<List<String>> notes = new ArrayList<List<String>>();
		for (int p = 0; p < 2; p++) {
			assertEquals("P" + (p + 1), parts.get(p).getAttribute("id"));
			List<Element> ms = kids(parts.get(p), "measure");
			assertEquals(2, ms.size());
			for (int m = 0; m < 2; m++) {
				Element meas = ms.get(m);
				assertEquals("" + (m + 1), meas.getAttribute("number"));
				// 960 divisions per quarter: a quarter lasts 960, a dotted quarter 1440, a half
				// 1920 and a whole 3840.
				assertEquals("960", text(meas, "attributes/divisions"));
				assertEquals("0", text(meas, "attributes/key/fifths"));
				assertEquals("4/4", text(meas, "attributes/time/beats") + "/" + text(meas, "attributes/time/beat-type"));
				assertEquals(clefs[p][0] + clefs[p][1], text(meas, "attributes/clef/sign") + text(meas, "attributes/clef/line"));
				List<String> ns = new ArrayList<String>();
				for (Element n : kids(meas, "note"))
					ns.add(summary(n));
				notes.add(ns);
			}
		}
		assertEquals(Arrays.asList("C4/960/quarter", "E4/960/quarter", "+G4/960/quarter",
				"A4/1440/quarter. tie=start tied=start", "A4/480/eighth tie=stop tied=stop"), notes.get(0));
		assertEquals(Arrays.asList("C5/320/eighth 3:2:eighth beam=begin tuplet=start",
				"D5/320/eighth 3:2 beam=continue", "E5/320/eighth 3:2 beam=end tuplet=stop",
				"rest/960/quarter", "G4/1920/half"), notes.get(1));
		assertEquals(Arrays.asList("C3/3840/whole"), notes.get(2));
		assertEquals(Arrays.asList(), notes.get(3));

		// one dynamic, a direction just before the chord; one tempo, in the first part only
		assertEquals(1, root.getElementsByTagName("dynamics").getLength());
		Element m1 = kids(parts.get(0), "measure").get(0);
		List<Element> all = kids(m1, null);
		// The element just before the chord's first note must be the direction carrying the mf
		// marking.
		Element dir = all.get(all.indexOf(kids(m1, "note").get(1)) - 1);
		assertEquals(1, kids(kids(kids(dir, "direction-type").get(0), "dynamics").get(0), "mf").size());
		// Only one sound element in the whole output, carrying tempo 60 in part 1's first measure.
		assertEquals(1, root.getElementsByTagName("sound").getLength());
		assertEquals("60", ((Element) m1.getElementsByTagName("sound").item(0)).getAttribute("tempo"));
	}

	@Test
	public void musicXMLTiesSlursAndBackupsStayWithTheirTrack() throws Exception {
		Score score = new Score(1, 800, 600);
		score.addMeasure(4, 4);
		score.addMeasure(4, 4);
		Measure m = score.getMeasure(0);
		// Swapping the staff gives measure 0 three tracks while measure 1 keeps its own staff.
		m.removeStaff(0);
		m.insertStaff(new Staff(m, 0, 3), 0); // its third track, written first, stays empty
		// A C4 and E4 whole-note chord, both tones tied out, then the same chord in measure two,
		// so each chord tone gets its own tie pair.
		Note c = score.addNote(4.0, 60, 0.5, 3.0);
		c.setTiedOut(true);
		c.addInterval(64).setTiedOut(true);
		score.addNote(4.0, 60, 0.5, 3.0).addInterval(64);
		// Back in measure one, track 1 gets a dotted half and a quarter. The expected order puts
		// these first, then a backup of 3840 (the whole 4/4 measure) before track 0's chord, and
		// the empty third track adds no backup.
		score.rewind();
		score.setCurrentTrackNumber(1);
		score.addNote(3.0, 72, 0.5, 2.0);
		score.addNote(1.0, 74, 0.5, 0.8).setSlurredOut(true); // left open at the track's end
		StringWriter sw = new StringWriter();
		new MusicXMLWriter(score, new PrintWriter(sw)).write();
		Element part = kids(parse(sw.toString()), "part").get(0);
		List<List<String>> ms = new ArrayList<List<String>>();
		for (Element meas : kids(part, "measure")) {
			List<String> items = new ArrayList<String>();
			for (Element e : kids(meas, null))
				if (e.getNodeName().equals("note"))
					items.add(summary(e) + attrs(kids(e, "notations").get(0), "slur", "type"));
				else if (e.getNodeName().equals("backup"))
					items.add("backup " + text(e, "duration"));
			ms.add(items);
		}
		assertEquals(Arrays.asList("C5/2880/half.", "D5/960/quarter slur=start", "backup 3840",
				"C4/3840/whole tie=start tied=start", "+E4/3840/whole tie=start tied=start"), ms.get(0));
		// Measure two holds only the tie stops; the open slur writes nothing there and no backup
		// is needed.
		assertEquals(Arrays.asList("C4/3840/whole tie=stop tied=stop", "+E4/3840/whole tie=stop tied=stop"), ms.get(1));
	}

	@Test
	public void noteWriteXMLNestsIntervalGraceNoteDimsAndBeans() throws Exception {
		Score score = new Score(1, 800, 600);
		score.addMeasure(4, 4);
		Note n = score.addNote(1.0, 60, 0.5, 0.8);
		n.addInterval(64);
		n.addGraceNote(62, 0.25, 0.5, 0.2, true, false, false, false, false, Note.MARK_NONE);
		n.setTiedOut(true);
		n.setDynamic(Note.DYNAMIC_P);
		n.setText("say \"hi\"");
		n.addUserBean(new Bean());
		n.setDimensionNameSpace(new DimensionNameSpace() {
			public int dimension() { return 5; }
			public double getDefault(int d) { return 0; }
			public String getDimensionName(int d) { return "extra"; }
		});
		// Five values for a five-dimension name space; only the fifth, at index 4, is expected as
		// a dim element, named by the name space.
		n.setDoubleArray(new double[] { 1.0, 60, 0.5, 0.8, 7.5 });
		StringWriter sw = new StringWriter();
		n.writeXML(new PrintWriter(sw));
		Element e = parse(sw.toString());

		assertEquals("note", e.getNodeName());
		// Duration, pitch and the tie flag appear as set above, and ISGRACENOTE is false on the
		// main note.
		assertEquals("2 1.0 60.0 true 3 false", e.getAttribute("NOTEDUR") + " " + e.getAttribute("DURATION") + " "
				+ e.getAttribute("PITCH") + " " + e.getAttribute("TIEDOUT") + " " + e.getAttribute("DYN") + " "
				+ e.getAttribute("ISGRACENOTE"));
		// The quoted text survives as &quot; in the output and comes back decoded from the parser.
		assertEquals("say \"hi\"", e.getAttribute("TEXT"));
		List<String> names = new ArrayList<String>();
		for (Element c : kids(e, null))
			names.add(c.getNodeName());
		// Child order is fixed: dimension values, then the interval, the grace note and the user
		// bean.
		assertEquals(Arrays.asList("dim", "interval", "gracenote", "userBean"), names);
		Element dim = kids(e, "dim").get(0);
		assertEquals("4 7.5 extra", dim.getAttribute("index") + " " + dim.getAttribute("value") + " " + dim.getAttribute("name"));
		assertEquals("64.0", kids(e, "interval").get(0).getAttribute("PITCH"));
		Element grace = kids(e, "gracenote").get(0);
		assertEquals("62.0 4 true", grace.getAttribute("PITCH") + " " + grace.getAttribute("NOTEDUR") + " "
				+ grace.getAttribute("ISGRACENOTE"));
		// The bean is written through SimpleXMLSaver, so label keeps its quotes after decoding and
		// count is the text 3.
		Element bean = kids(e, "userBean").get(0);
		assertEquals(2, bean.getAttributes().getLength()); // no "class"
		assertEquals("a \"b\"", bean.getAttribute("label"));
		assertEquals("3", bean.getAttribute("count"));
	}

	@Test
	public void patchHandlerSetsIndicesOnlyForTheBlankName() {
		LurkerPatchXMLHandler h = new LurkerPatchXMLHandler();
		// create hands out the handler's Patch, which starts with an empty name and zero indices.
		Patch patch = (Patch) h.create();
		assertEquals("", patch.getName());
		// Attributes named from and to change nothing; only the one with the empty name sets both
		// indices, here to 7.
		h.handleAttribute("from", "3");
		h.handleAttribute("to", "4");
		assertEquals(0, patch.getFromIndex());
		assertEquals(0, patch.getToIndex());
		h.handleAttribute("", "7");
		// A later create returns the same Patch object, not a new one.
		assertSame(patch, h.create());
		assertEquals(7, patch.getFromIndex());
		assertEquals(7, patch.getToIndex());
	}

	@Test
	public void reportersFindShortTracksAndUnpairedRepeats() {
		// Four 2/4 measures: the first is filled by a two-beat note, the second gets only one
		// beat, and the last two stay empty, so they are not reported.
		Score score = new Score(1, 800, 600);
		for (int i = 0; i < 4; i++)
			score.addMeasure(2, 4);
		score.addNote(2.0, 60, 0.5, 1);
		score.addNote(1.0, 62, 0.5, 1); // measure 2 stays short
		// Start 1 and end 2 pair up, end 3 finds no open start, and start 4 is still open when the
		// scan ends.
		score.getMeasure(0).setRepeatStart(true);
		score.getMeasure(1).setRepeatEnd(true);
		score.getMeasure(2).setRepeatEnd(true);
		score.getMeasure(3).setRepeatStart(true);
		DurationReporter durations = new DurationReporter();
		durations.operate(score);
		String[] lines = durations.getResultString().split("\n");
		assertEquals(1, lines.length);
		assertEquals(true, lines[0].startsWith("Measure 2, staff 1, track 1"));
		UnbalancedRepeatsReporter repeats = new UnbalancedRepeatsReporter();
		repeats.operate(score);
		assertEquals("Repeat end in measure 3 has no repeat start\n"
				+ "Repeat start in measure 4 has no repeat end\n", repeats.getResultString());
	}
}
