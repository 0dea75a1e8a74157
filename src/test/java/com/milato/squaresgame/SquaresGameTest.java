/*
 * Drives the console game end to end by feeding its moves through a replaced System.in and
 * capturing what it prints through a replaced System.out, then checking the text with patterns.
 * everySide supplies a full game's worth of moves, and play swaps the streams around one
 * SquaresGame.play call.
 */
package com.milato.squaresgame;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.PrintStream;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

// Robolectric's runner supplies android.util.Log, which Board calls.
@RunWith(RobolectricTestRunner.class)
public class SquaresGameTest {

    /** Every side of every square of the 5x3 board, in turn: enough to finish any game. */
    private static String everySide() {
        // Builds 60 lines, 4 sides for each of the 15 squares, as "a 1 T" style moves; sides
        // shared between neighbouring squares appear twice.
        StringBuilder lines = new StringBuilder();
        for (int row = 1; row <= 3; row++)
            for (char col = 'a'; col <= 'e'; col++)
                for (String side : new String[] {"T", "L", "R", "B"})
                    lines.append(col).append(' ').append(row).append(' ').append(side).append('\n');
        return lines.toString();
    }

    private static String play(String input) {
        InputStream in = System.in;
        PrintStream out = System.out;
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        try {
            System.setIn(new ByteArrayInputStream(input.getBytes()));
            System.setOut(new PrintStream(printed, true));
            new SquaresGame().play();
        } finally {
            System.setIn(in);
            System.setOut(out);
        }
        return printed.toString();
    }

    @Test
    public void gamePlayedToTheEndPrintsAllSquaresAndTheScores() {
        String output = play(everySide());

        assertTrue(output.startsWith("    A B C D E "));
        assertTrue(output.contains("Computer moves..."));
        // The last board printed: three rows of squares, each held by player 1 or 2.
        String lastBoard = output.substring(output.lastIndexOf("    A B C D E "));
        // Each board row starts with a space, its row digit and a space; the 11 captured
        // characters hold a cell symbol at odd offsets 1, 3, 5, 7 and 9, giving 5 cells a row and
        // 15 over 3 rows.
        Matcher cells = Pattern.compile("(?m)^ [123] (.{11})$").matcher(lastBoard);
        int held = 0;
        while (cells.find())
            for (int c = 1; c < 11; c += 2)
                if ("12".indexOf(cells.group(1).charAt(c)) >= 0) held++;
        assertEquals(15, held);
        Matcher scores = Pattern.compile("Robin: (\\d+)  Computer: (\\d+)\\s*$").matcher(lastBoard);
        assertTrue(lastBoard, scores.find());
        assertEquals(15, Integer.parseInt(scores.group(1)) + Integer.parseInt(scores.group(2)));
    }

    @Test
    public void wrongInputGetsItsMessageAndANewPrompt() {
        // The first five moves are bad in the order of the expected messages, and each is followed
        // by a fresh prompt.
        String output = play("a 1\na x T\na 1 Q\na 4 T\nf 1 T\n" + everySide());

        String prompt = "Enter column row and side (T, L, R or B): ";
        assertTrue(output.contains(prompt + "Invalid number of arguments\n" + prompt
                + "Invalid number for the row.\n" + prompt + "Invalid side indicator.\n" + prompt
                + "Row indicator out of range.\n" + prompt + "Column number out of range\n" + prompt));
        assertTrue(output.contains("Side is already selected"));
    }

    @Test(timeout = 20000)
    public void theGameStopsAtTheEndOfInput() {
        String output = play("a 1 T\n");

        String prompt = "Enter column row and side (T, L, R or B): ";
        // With limit -1, split keeps trailing empties, so the piece count minus one equals the
        // number of prompts: one for the move and one that meets end of input.
        assertEquals(2, output.split(Pattern.quote(prompt), -1).length - 1);
        assertTrue(output, output.trim().endsWith("Robin: 0  Computer: 0"));
    }
}
