/*
 * Tests a search module running in a kernel booted for each test, with the install path pointed at
 * a fresh temporary folder so that the search index lives there and starts empty. Every request
 * goes through issue, which keeps its transport map in mTransport so a test can read back what the
 * request sank, such as a redirect. search turns a hit list into "resolverID documentID score"
 * strings, in hit order. Tests that expect hits first build the index with active:nkseIndex, then
 * query through the search, resolve, icon and page identifiers.
 */
package org.dorvitor.nkse.search;

import static org.junit.Assert.*;

import java.nio.file.*;
import java.util.*;

import org.dorvitor.layer0.boot.Boot;
import org.dorvitor.layer0.kernel.Kernel;
import org.dorvitor.layer0.nkf.NKFException;
import org.dorvitor.layer0.representation.IHDSNode;
import org.dorvitor.nkse.search.endpoint.SearchEnginesRepresentation;
import org.junit.*;
import org.junit.rules.TemporaryFolder;

public class SearchModuleTest
	{
	/**
	 * After each + comes an argument as name@identifier, and a data:text/plain, identifier carries
	 * the text after its comma, so this asks the guide resolver about document install.
	 */
	private static final String sResolveInstall = "active:nkseSearchResolver+resolverID@data:text/plain,guide+documentID@data:text/plain,install";
	@Rule
	public TemporaryFolder mInstall = new TemporaryFolder();
	private Kernel mKernel;
	/**
	 * Transport of the latest issue call; it is replaced on each call, so a redirect read here
	 * always comes from the request just made.
	 */
	private Map<String, String> mTransport;

	@Before
	public void setUp() throws Exception
		{
		// With this set, the search configuration puts its directory under the temporary folder,
		// as the first test asserts.
		System.setProperty("install.path", mInstall.getRoot().getPath());
		mKernel = Boot.load("stubs/docs/module.xml");
		}

	// issues an identifier with HTTP parameters as name, value pairs
	private Object issue(String aIdentifier, String... aParams) throws NKFException
		{
		mTransport = new HashMap<>();
		// Parameters must come in name, value pairs: an odd count, say three, reads aParams[3] and
		// throws ArrayIndexOutOfBoundsException.
		for (int i = 0; i < aParams.length; i += 2)
			mTransport.put("httpRequest:/param/" + aParams[i], aParams[i + 1]);
		// false asks for the representation; passing true instead asks whether the resource
		// exists.
		return mKernel.issue(aIdentifier, mTransport, false);
		}

	// each hit as its resolverID, documentID and score
	private List<String> search(String aOperand) throws NKFException
		{
		List<String> hits = new ArrayList<>();
		// The operand is pasted into the identifier as-is, so any "+name@..." inside it becomes
		// another argument of the search request.
		for (IHDSNode hit : ((IHDSNode) issue("active:nkseSearch+operand@data:text/plain," + aOperand)).getNodes("//hit"))
			hits.add(hit.getFirstValue("field[name='resolverID']/value") + " " + hit.getFirstValue("field[name='documentID']/value") + " " + hit.getFirstValue("score"));
		return hits;
		}

	@Test
	public void searchConfigNamesTheIndexFolderAndAnalyzer() throws Exception
		{
		assertEquals("<config><directory>" + mInstall.getRoot() + "/searchIndex/</directory><analyzerClass>org.dorvitor.text.search.endpoint.PorterStemmingAnalyzer</analyzerClass></config>", issue("res:/etc/SearchConfig.xml").toString());
		assertEquals(true, mKernel.issue("res:/etc/SearchConfig.xml", mTransport, true));
		}

	@Test
	public void engineConfigurationAggregatesEverySpace() throws Exception
		{
		// The two weights are the ones later scores reflect: 0.20164731 × 4 gives 0.80658924, the
		// guide score for the same document.
		SearchEnginesRepresentation engines = (SearchEnginesRepresentation) issue("active:nkseSearchEngineConfiguration");
		assertEquals("res:/guide.xml", engines.getSearchDefinition("guide").getFirstValue("indexer"));
		assertNull(engines.getSearchDefinition("unknown"));
		assertEquals(2, engines.getAllSearchDefinitions().size());
		assertEquals(4f, engines.getWeightingForResolver("guide"), 0f);
		assertEquals(1f, engines.getWeightingForResolver("notes"), 0f);
		}

	@Test
	public void indexThenSearchFindsEachDocumentOnce() throws Exception
		{
		// Four documents are written, duplicates included, yet each resolver and document pair
		// appears once in the hits below.
		assertEquals(4, issue("active:nkseIndex"));
		// notes indexes install twice; guide weighs 4; release matches by its category alone, at 0.0098
		assertEquals(List.of("guide install 0.80658925", "notes install 0.20164731"), search("archive"));
		}

	@Test
	public void deleteEmptiesTheIndex() throws Exception
		{
		issue("active:nkseIndex");
		issue("active:nkseIndexDelete");
		// Deleting leaves an empty result here, unlike searching before any indexing, where the
		// page reports IndexNotFoundException.
		assertEquals(List.of(), search("archive"));
		}

	@Test
	public void searchRulesOfScoreQueryAndAnalyzer() throws Exception
		{
		issue("active:nkseIndex");
		assertEquals("guide install 1.0", search("install kernel").get(0));
		// a stemmed word in a raw field query, then with an analyzer that does not stem
		assertEquals(List.of("guide install 0.7907255", "notes install 0.19768138"), search("title:installation"));
		// The "+analyzer@..." inside the operand becomes a separate analyzer argument, so the
		// query word is not stemmed and no longer matches the stemmed index terms.
		assertEquals(List.of(), search("title:installation+analyzer@data:text/plain,org.apache.lucene.analysis.standard.StandardAnalyzer"));
		}

	@Test
	public void resolverAnswersTheDocumentPath() throws Exception
		{
		assertEquals("/docs/install.html", issue(sResolveInstall));
		}

	@Test
	public void resolveRedirectsTheBrowser() throws Exception
		{
		issue("res:/tools/search/resolve", "resolverID", "notes", "documentID", "release");
		// The resolve page answers by sinking the document path as a redirect into the transport.
		assertEquals("/docs/release.html", mTransport.get("httpResponse:/redirect"));
		}

	@Test
	public void iconComesFromTheSearchSpaceElseTheDefault() throws Exception
		{
		byte[] fallback = (byte[]) issue("res:/tools/search/search.png");
		// Only the guide space defines an icon; a space without one and an unknown resolver both
		// get the default search.png.
		assertArrayEquals(Files.readAllBytes(Path.of("stubs/docs/icon.png")), (byte[]) issue("res:/tools/search/icon", "resolverID", "guide"));
		assertArrayEquals(fallback, (byte[]) issue("res:/tools/search/icon", "resolverID", "notes"));
		assertArrayEquals(fallback, (byte[]) issue("res:/tools/search/icon", "resolverID", "unknown"));
		}

	@Test
	public void otherModeIsUnsupported() throws Exception
		{
		// getDeepestId follows the cause chain to the innermost exception.
		assertEquals("unsupported mode", assertThrows(NKFException.class, () -> issue(sResolveInstall + "+mode@other")).getDeepestId());
		}

	@Test
	public void searchPageShowsTheFormAndHits() throws Exception
		{
		// Before any index exists, the page still renders and shows the Lucene error inside a
		// paragraph instead of throwing it.
		assertTrue(issue("res:/tools/search/", "search", "archive").toString().contains("<p>Search Exception: org.apache.lucene.index.IndexNotFoundException</p>"));
		issue("active:nkseIndex");
		// (?s) lets . cross newlines; the pattern needs the typed query kept in the form, the
		// guide hit first, and a second list item after it.
		assertTrue(issue("res:/tools/search/", "search", "archive").toString().matches("(?s).*value=\"archive\".*<img src=\"icon\\?resolverID=guide\"><a href=\"resolve\\?resolverID=guide&amp;documentID=install\">Installing the kernel</a>.*<li>\n<a .*"));
		assertFalse(issue("res:/tools/search/", "search", "").toString().contains("<li>"));
		}

	@Test
	public void luckyRedirectsToTheFirstHitElseShowsThePage() throws Exception
		{
		issue("active:nkseIndex");
		issue("res:/tools/search/", "search", "archive", "lucky", "1");
		assertEquals("/docs/install.html", mTransport.get("httpResponse:/redirect"));
		// title:none has no hit, so no redirect happens and the full page with its form comes
		// back.
		assertTrue(issue("res:/tools/search/", "search", "title:none", "lucky", "1").toString().contains("<form"));
		}

	@Test
	public void dynamicAnswersTheHitList() throws Exception
		{
		issue("active:nkseIndex");
		// Only the list fragment comes back, with the & in the link escaped as &amp; and the score
		// after the title.
		assertEquals("<ul>\n<li>\n<a href=\"resolve?resolverID=notes&amp;documentID=release\">Release notes</a> 0.3924239</li>\n</ul>\n", issue("res:/tools/search/dynamic", "search", "title:release"));
		}

	@Test
	public void iconDocumentListsEachSearchAndItsIcons() throws Exception
		{
		// Searches come in the order guide then notes, and an icon element appears only where a
		// space defines one.
		assertEquals("<searches><search><id>guide</id><icon>res:/icon.png</icon></search><search><id>notes</id></search></searches>", issue("res:/tools/search/iconDocument").toString());
		}
	}
