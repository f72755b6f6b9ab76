/*
 * Runs the plug-in end to end: each test feeds host lines to Host.run in a fresh server folder,
 * captures all that is printed, and checks that text, the menus cut out of it by menus, and rows
 * read back from asks.db with stored. A test may call run more than once, and the folder, with
 * config.yml and the database, carries over between calls, while players and their containers
 * start anew because Host.run calls Bukkit.start. stored goes through DatabaseUtil, whose url only
 * loadDatabaseConfig sets, so the tests read rows only after a run.
 */
package org.garlefen;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.io.StringReader;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardOpenOption;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import host.Host;
import org.bukkit.Bukkit;
import org.bukkit.NamespacedKey;
import org.bukkit.persistence.PersistentDataType;
import org.garlefen.utils.DatabaseUtil;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Each job driven through the host by typed lines, as players would, on the real H2 database. */
class SuperasksTest {
    /**
     * Host keeps everything after the name as one word and splits it on spaces, so Admin joins
     * holding all three permissions.
     */
    private static final String ADMIN = "join Admin superasks.view superasks.delete superasks.notify-deleted";

    /**
     * JUnit gives each test its own empty folder, so every test starts with no config and an empty
     * database whose ids begin at 1.
     */
    @TempDir
    File server;

    /**
     * Each argument is one host line, and the plug-in is enabled at the start of each call and
     * disabled at its end.
     */
    private String run(String... lines) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        Host.run(server, new BufferedReader(new StringReader(String.join("\n", lines))), new PrintStream(out, true));
        return out.toString();
    }

    /** Each menu the player opened: its title line, then a line per filled slot. */
    private static List<String> menus(String out, String player) {
        List<String> menus = new ArrayList<>();
        // One match is a whole menu: the "[player opens] title" line, then every following line
        // that starts with two spaces, as Player prints a filled slot, for example "[Viewer opens]
        // Questions (Page 1 of 1)\n  10: PAPER ...".
        Matcher matcher = Pattern.compile("\\[" + player + " opens][^\n]*(\n  [^\n]*)*").matcher(out);
        while (matcher.find()) menus.add(matcher.group());
        return menus;
    }

    /**
     * Null when no row has that id, which is how the tests check that nothing more was stored.
     */
    private static Object stored(String column, int id) {
        return DatabaseUtil.getValue("asks", column, "id", id);
    }

    private static void assertHas(String text, String... parts) {
        // The part is the failure message, so a failed check names the missing text.
        for (String part : parts) assertTrue(text.contains(part), part);
    }

    @Test
    void enableSavesItsFilesKeepsAnEditedConfigAndDisableResetsTheAskingFlag() throws Exception {
        run("join Alice", "chat Alice /ask Is the nether open?");
        Path config = server.toPath().resolve("plugins/Superasks/config.yml");
        assertTrue(Files.exists(config.resolveSibling("asks.db")));
        // This marker at the end of config.yml would be gone after the second run if enabling
        // wrote the default config over it.
        Files.writeString(config, "# edited\n", StandardOpenOption.APPEND);

        // Lore prints as a bracketed list, so only its opening is matched.
        assertHas(run(ADMIN, "chat Admin /asks", "click Admin 10 left"), "10: PAPER \"Question #1 from Alice\" [Is the nether open?",
                "[Admin] Type your reply");
        assertTrue(Files.readString(config).endsWith("# edited\n"));
        // Admin's reply is still pending when the run ends; the player stays known to Bukkit until
        // the next start, so the flag can be read after disabling.
        assertEquals("false", Bukkit.getPlayerExact("Admin").getPersistentDataContainer()
                .get(new NamespacedKey(Superasks.plugin, "asking_active"), PersistentDataType.STRING));
    }

    @Test
    void askStoresTheWholeTextWithAskerAndTimeAndWantsText() throws Exception {
        long before = System.currentTimeMillis();
        // The bare /ask only prints the usage, so the real question becomes row 1 and no row 2
        // exists.
        assertHas(run("join Alice", "chat Alice /ask", "chat Alice /ask How do I claim land?"), "[Alice] Usage: /ask <question>",
                "[Alice] Your question was sent to the staff: How do I claim land?");
        assertEquals("Alice", stored("player_name", 1));
        assertEquals("How do I claim land?", stored("question", 1));
        assertTrue((Long) stored("timestamp", 1) >= before);
        assertNull(stored("id", 2));
    }

    @Test
    void asksOpensTheMenuForItsPermissionOnlyAndClearAllForDeleters() throws Exception {
        // Alice lacks superasks.view, Viewer has only that permission, and Admin has all three.
        String out = run("join Alice", "chat Alice /ask First?", "chat Alice /ask Second?", "join Viewer superasks.view",
                "chat Viewer /asks", "chat Alice /asks", ADMIN, "chat Admin /asks");
        String menu = menus(out, "Viewer").get(0);
        assertHas(menu, "[Viewer opens] Questions (Page 1 of 1)", "10: PAPER \"Question #1 from Alice\" [First?",
                "11: PAPER \"Question #2 from Alice\" [Second?", "50: HOPPER \"Filter\" [Current filter: None");
        // Slot 48 holds the clear-all button, which Viewer lacks; the whole output has it only
        // through Admin's menu.
        assertFalse(menu.contains("48:"));
        assertHas(out, "[Alice] You don't have permission", "48: BARRIER");
        assertTrue(menus(out, "Alice").isEmpty());
    }

    @Test
    void nextAndPreviousMoveBetweenPages() throws Exception {
        // Twenty-two questions: page 2 begins with #22 at slot 10, so page 1 holds 21.
        List<String> lines = new ArrayList<>(List.of("join Alice"));
        for (int i = 1; i <= 22; i++) lines.add("chat Alice /ask q" + i);
        // Slot 52 is the next arrow and 46 the previous one, so the third menu is page 1 again.
        lines.addAll(List.of(ADMIN, "chat Admin /asks", "click Admin 52 left", "click Admin 46 left"));
        List<String> menus = menus(run(lines.toArray(new String[0])), "Admin");
        assertHas(menus.get(0), "Questions (Page 1 of 2)", "52: ARROW \"Next page (2)\"");
        assertHas(menus.get(1), "Questions (Page 2 of 2)", "10: PAPER \"Question #22 ", "46: ARROW \"Previous page (1)\"");
        assertFalse(menus.get(1).contains("52:"));
        assertEquals(menus.get(0), menus.get(2));
    }

    @Test
    void filterIsTakenFromChatMatchesAskerOrTextIgnoringCaseAndResets() throws Exception {
        // Bob's text has ALICE in capitals, so the lowercase filter must match Alice's name in one
        // row and the text in another.
        String out = run("join Alice", "chat Alice /ask Where is spawn?", "join Bob", "chat Bob /ask Can ALICE trade?",
                "chat Bob /ask Is pvp on?", ADMIN, "chat Admin /asks", "click Admin 50 left", "chat Admin alice",
                "click Admin 50 right");
        assertHas(out, "[Admin closes]\n[Admin] Type the filter in chat.", "[Admin] Filter set to: alice", "[Admin] The filter was removed.");
        assertFalse(out.contains("<Admin>"));
        // Menus 0 to 2 come before the filter, with it and after its removal.
        List<String> menus = menus(out, "Admin");
        assertHas(menus.get(1), "Where is spawn?", "Can ALICE trade?", "Current filter: alice");
        assertFalse(menus.get(1).contains("Is pvp on?"));
        assertEquals(menus.get(0), menus.get(2));
    }

    @Test
    void answerRunsTheConfiguredCommandsAfreshAndBlocksOtherActionsMeanwhile() throws Exception {
        // While Alice's reply is pending, the clicks at slots 10 and 50 are both refused; the next
        // chat line is the reply, and Bob's question then sits at slot 10.
        String out = run("join Alice", "chat Alice /ask Where is spawn?", "join Bob", "chat Bob /ask Is pvp on?", ADMIN,
                "chat Admin /asks", "click Admin 10 left", "chat Admin /asks", "click Admin 10 left", "click Admin 50 left",
                "chat Admin At 0 0", "chat Admin /asks", "click Admin 10 left", "chat Admin No");
        assertHas(out, "[Admin closes]\n[Admin] Type your reply in chat. The question: Where is spawn?",
                "[CONSOLE command] msg Alice Admin answered your question: At 0 0\n",
                "[CONSOLE command] msg Bob Admin answered your question: No\n");
        // Splitting and subtracting one counts the occurrences, as the output ends with the host's
        // disabled line, not the searched text.
        assertEquals(2, out.split("Finish the reply or filter").length - 1);
        assertEquals(2, out.split("CONSOLE command").length - 1);
        assertFalse(out.contains("<Admin>"));
    }

    @Test
    void aTakenQuestionComesBackAfterTheTimeoutOrWhenTheAdminQuits() throws Exception {
        run("join Alice", "chat Alice /ask Where is spawn?");
        Object time = stored("timestamp", 1);
        // At one tick per line, wait 600 passes 600 ticks before Admin takes the question again
        // and then quits.
        String out = run(ADMIN, "join Viewer superasks.view", "chat Viewer /asks", "chat Admin /asks", "click Admin 10 left",
                "wait 600", "chat Admin /asks", "click Admin 10 left", "quit Admin");
        assertHas(out, "[Admin] No reply came in time");
        // Viewer types /asks once, so this expects the plug-in to reopen Viewer's menu with the
        // question back as row 2.
        assertHas(menus(out, "Viewer").get(1), "10: PAPER \"Question #2 from Alice\" [Where is spawn?");
        assertEquals("Alice", stored("player_name", 3));
        assertEquals("Where is spawn?", stored("question", 3));
        // Row 3 keeps the original time, so the returned question holds its place among the
        // oldest.
        assertEquals(time, stored("timestamp", 3));
    }

    @Test
    void rightClickDeletesOneQuestionForDeletersAndNotifies() throws Exception {
        // Mod may view but not delete, so only Admin's right-click deletes.
        String out = run("join Alice", "chat Alice /ask Spam?", "join Mod superasks.view", ADMIN,
                "join Watcher superasks.notify-deleted", "chat Mod /asks", "click Mod 10 right", "chat Admin /asks",
                "click Admin 10 right");
        assertFalse(out.contains("[Mod] The question was deleted."));
        assertHas(out, "[Admin] The question was deleted.", "[Watcher] Admin deleted question #1 from Alice.");
        assertFalse(menus(out, "Admin").get(1).contains("10:"));
    }

    @Test
    void clearAllDeletesEveryQuestionAndNotifies() throws Exception {
        String out = run("join Alice", "chat Alice /ask a", "chat Alice /ask b", ADMIN,
                "join Watcher superasks.notify-deleted", "chat Admin /asks", "click Admin 48 left");
        assertHas(out, "[Admin] 2 questions were deleted.", "[Watcher] Admin deleted all 2 questions.");
        // After clearing, only the clear-all button and the filter remain: no question and no page
        // arrow.
        assertTrue(menus(out, "Admin").get(1).matches("\\[Admin opens] Questions \\(Page 1 of 1\\)\n  48.*\n  50.*"));
    }
}
