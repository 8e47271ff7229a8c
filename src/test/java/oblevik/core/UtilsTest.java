/*
 * Fixed small inputs pin down the sequence, statistics, shuffling and copy helpers with exact
 * expected values. Within statistics the order matters: the first quantil call sorts the list in
 * place, so the later call sees [1, 2, 3].
 */
package oblevik.core;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.BitSet;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.List;

import org.junit.Test;

import oblevik.core.datastructures.Category;

public class UtilsTest {

	@Test
	public void sequences() {
		// Reversing AUGC gives CGUA, and complementing letter by letter gives GCAT, so U maps to A
		// and A maps to T in the output.
		assertEquals("GCAT", Utils.reverseCompliment("AUGC"));
		assertEquals("AACCGT", Utils.reverseCompliment("ACGGTT"));
		assertEquals(0.75, Utils.getGCContent("GGCA"), 0);
		// Only upper-case G and C count, so the lower-case copy of GGCA scores 0 rather than 0.75.
		assertEquals(0.0, Utils.getGCContent("ggca"), 0);
		// The empty string yields NaN, and assertEquals on doubles treats NaN as equal to NaN.
		assertEquals(Double.NaN, Utils.getGCContent(""), 0);
		assertEquals(3, Utils.editDistance("kitten", "sitting"));
		assertEquals(4, Utils.editDistance("", "ACGU"));
		assertEquals(1, Utils.editDistance("ACGU", "AGU"));

		BitSet bits = Utils.encode("(.)&x");
		BitSet expected = new BitSet();
		expected.set(1);
		expected.set(4);
		expected.set(6);
		expected.set(7);
		assertEquals(expected, bits);
	}

	@Test
	public void statistics() {
		List<Float> data = new ArrayList<Float>(Arrays.asList(3f, 1f, 2f));
		assertArrayEquals(new float[]{2 / 3f, 2 / 3f}, Utils.quantil(data, 2f), 0);
		assertEquals(Arrays.asList(1f, 2f, 3f), data);
		assertArrayEquals(new float[]{0f, 1f}, Utils.quantil(data, 0.5f), 0);

		// Counts are taken per sequence and skip each first letter. From ab, aa and b, "a" scores
		// 2 although it occurs three times, and x never appears.
		Hashtable<String, Integer> counts = Utils.subSequences(Arrays.asList("xab", "yaa", "zb"));
		assertEquals(Integer.valueOf(2), counts.get("a"));
		assertEquals(Integer.valueOf(1), counts.get("aa"));
		assertEquals(Integer.valueOf(2), counts.get("b"));
		assertNull(counts.get("x"));
		assertEquals(new HashSet<String>(Arrays.asList("a", "b")), Utils.subSequences(Arrays.asList("xab", "yaa", "zb"), 2).keySet());
		assertEquals(new HashSet<String>(Arrays.asList("a", "ab", "b")), Utils.subSequences("xab"));

		Hashtable<Integer, String> first = new Hashtable<Integer, String>();
		first.put(3, "A");
		first.put(4, "C");
		Hashtable<Integer, String> second = new Hashtable<Integer, String>();
		second.put(3, "A");
		// Keys join position and letter. 3A is in both tables (2/2 = 1.0) and 4C in one (1/2 =
		// 0.5).
		Hashtable<String, Double> freq = Utils.getFreq(Arrays.asList(first, second));
		assertEquals(1.0, freq.get("3A"), 0);
		assertEquals(0.5, freq.get("4C"), 0);
		assertEquals(2, freq.size());
	}

	@Test
	public void shufflingAndCopies() {
		assertEquals("", Utils.doFisherYatesShuffling(null));
		assertEquals("", Utils.doFisherYatesShuffling(""));
		// The shuffle order is random, so only the multiset of letters is compared after sorting.
		String shuffled = Utils.doFisherYatesShuffling("AACCGGGUUU");
		char[] letters = shuffled.toCharArray();
		Arrays.sort(letters);
		assertEquals("AACCGGGUUU", new String(letters));

		Category category = new Category(4, "hsa", "human");
		Category copy = Core.deepCopy(category);
		assertNotSame(category, copy);
		assertEquals("4 - hsa - human", copy.toString());
		assertNull(Core.deepCopy(new Object()));
		assertNull(Core.Init().get("threshold"));
	}
}
