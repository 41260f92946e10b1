/*
 * Checks the program's batch mode end to end. Each test builds proposal files in a fresh temporary
 * folder with AptProcess.proposal, runs the program with -nogui through AptProcess.run, and then
 * checks the exit status, the console output and the files the run writes. The areas covered are
 * export between mission formats, difference reports, the input search path, actions, XML import,
 * merging program information in BelsaVel mode and running every run-all tool.
 */
package edu.belsavel.apt;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Batch runs: export, difference reports, search path, import, actions and tools. */
class BatchTest {

    /**
     * JUnit makes a new empty folder for each test, so files written by one test are never seen by
     * another.
     */
    @TempDir
    Path fDir;

    /**
     * Every batch run in this class goes through here, with the test's temporary folder passed as
     * both of the first two arguments of AptProcess.run.
     */
    private AptProcess.Result run(String... aArgs) throws Exception {
        return AptProcess.run(fDir, fDir, aArgs);
    }

    @Test
    void exportWritesAProposalOfTheOtherMissionThatOpensAgain() throws Exception {
        AptProcess.proposal(fDir.resolve("hst.apt"), "HSTProposal", 11, "Cepheids", "Leavitt");
        // The -Metrics flag adds the startup and finish lines checked below. The export writes
        // hst.aptx next to its input, because no -output is given.
        AptProcess.Result aResult = run("-nogui", "-Metrics", "-export", "aptx", "hst.apt");
        assertEquals(0, aResult.status());
        assertTrue(aResult.output().contains("Metrics APT: Startup at") && aResult.output().contains("Metrics APT: Finished at"));
        String aExported = Files.readString(fDir.resolve("hst.aptx"));
        // The export changes the root element to the JWST form but keeps the title and the
        // investigator's last name.
        assertTrue(aExported.contains("<JwstProposal>") && aExported.contains("<Title>Cepheids</Title>"));
        assertTrue(aExported.contains("LastName=\"Leavitt\""));

        // The aptx file is exported back to the other format. Because of -output out, the result
        // lands in out/hst.apt instead of beside the input.
        AptProcess.Result aReopened = run("-nogui", "-output", "out", "-export", "apt", "hst.aptx");
        assertEquals(0, aReopened.status());
        String aBack = Files.readString(fDir.resolve("out/hst.apt"));
        assertTrue(aBack.contains("<HSTProposal>") && aBack.contains("<Title>Cepheids</Title>"));

        // An ordinary file named plain sits where -output expects a folder, so the export must end
        // the run with status 1.
        Files.writeString(fDir.resolve("plain"), "");
        assertEquals(1, run("-nogui", "-output", "plain", "-export", "aptx", "hst.apt").status());
    }

    @Test
    void romanProgramsHaveNoExport() throws Exception {
        AptProcess.proposal(fDir.resolve("r.apt"), "RomanProgram", 7, "Bulge", "Gould");
        // A Roman program has no aptx export. The run reports this but still ends with status 0.
        AptProcess.Result aResult = run("-nogui", "-export", "aptx", "r.apt");
        assertEquals(0, aResult.status());
        assertTrue(aResult.output().contains("No export of type aptx for r.apt"));
    }

    @Test
    void diffReportsChangesAndNothingForIdenticalFiles() throws Exception {
        AptProcess.proposal(fDir.resolve("old.apt"), "HSTProposal", 11, "Cepheids", "Leavitt");
        // The new file is the old one with two edits: the title text is changed, and a second
        // Target is appended inside Targets.
        Files.writeString(fDir.resolve("new.apt"), Files.readString(fDir.resolve("old.apt"))
                .replace("<Title>Cepheids<", "<Title>Cepheids in M33<").replace("</Targets>", "<Target Name=\"M33\"/></Targets>"));
        assertEquals(0, run("-nogui", "-diff", "old.apt", "new.apt").status());
        // The report is written next to the second file as its name plus .msg. Paths use 1-based
        // element indices, so the appended target shows as Target[2].
        List<String> aReport = Files.readAllLines(fDir.resolve("new.apt.msg"));
        assertEquals(List.of(
                "Changed text /HSTProposal/ProposalInformation[1]/Title[1]: \"Cepheids\" -> \"Cepheids in M33\"",
                "Added element /HSTProposal/Targets[1]/Target[2]"), aReport);

        // Comparing a file with itself gives an empty report. Because of -output reports, the
        // report is written to reports/old.apt.msg.
        run("-nogui", "-output", "reports", "-diff", "old.apt", "old.apt");
        assertEquals(List.of(), Files.readAllLines(fDir.resolve("reports/old.apt.msg")));

        AptProcess.proposal(fDir.resolve("j.aptx"), "JwstProposal", 11, "Cepheids", "Leavitt");
        // When the root elements differ, the report has one line naming the changed root and does
        // not list the children.
        run("-nogui", "-diff", "old.apt", "j.aptx");
        assertEquals(List.of("Changed element /HSTProposal -> /JwstProposal"), Files.readAllLines(fDir.resolve("j.aptx.msg")));
    }

    @Test
    void filesAreFoundOnTheInputPathAndAMissingOneEndsWithStatusOne() throws Exception {
        Files.createDirectories(fDir.resolve("in"));
        AptProcess.proposal(fDir.resolve("in/name.apt"), "HSTProposal", 11, "Cepheids", "Leavitt");
        // The -input value is a comma-separated search path. The first entry, elsewhere, does not
        // exist, yet name.apt is still found through the second entry, which is an absolute path,
        // and the run ends with status 0.
        assertEquals(0, run("-nogui", "-input", "elsewhere," + fDir.resolve("in"), "-action", "print", "name.apt").status());

        // With no search path and no such file, the run ends with status 1 and names the missing
        // file.
        AptProcess.Result aMissing = run("-nogui", "missing.apt");
        assertEquals(1, aMissing.status());
        assertTrue(aMissing.output().contains("File not found: missing.apt"));
    }

    @Test
    void actionPrintWritesTheProposalAndUnknownActionsAreReported() throws Exception {
        AptProcess.proposal(fDir.resolve("j.aptx"), "JwstProposal", 12, "Exoplanets", "Seager");
        // The -action value takes a comma-separated list. The print action writes the proposal's
        // XML to the console, and the unknown action foo is reported; the exit status is not
        // checked here.
        AptProcess.Result aResult = run("-nogui", "-action", "print,foo", "j.aptx");
        assertTrue(aResult.output().contains("<Title>Exoplanets</Title>"));
        assertTrue(aResult.output().contains("Unrecognized action: \"foo\""));
    }

    @Test
    void importedJwstXmlExportsAsHst() throws Exception {
        // A minimal JWST proposal with only a title and an investigator, written as plain XML.
        Files.writeString(fDir.resolve("j.xml"), "<JwstProposal><ProposalInformation><Title>Imported</Title>"
                + "<PrincipalInvestigator FirstName=\"Ann\" LastName=\"Seager\"/></ProposalInformation></JwstProposal>");
        // The XML is imported, then exported in the apt format, which writes j.apt beside the
        // input.
        assertEquals(0, run("-nogui", "-import", "xml", "j.xml", "-export", "apt").status());
        String aHst = Files.readString(fDir.resolve("j.apt"));
        assertTrue(aHst.contains("<HSTProposal>") && aHst.contains("<Title>Imported</Title>"));

        // The import type prop is not accepted, so the run ends with status 1.
        assertEquals(1, run("-nogui", "-import", "prop", "j.xml").status());
    }

    @Test
    void romanProgramInfoIsMergedAndSavedInBelsaVelMode() throws Exception {
        AptProcess.proposal(fDir.resolve("123.apt"), "RomanProgram", 123, "Old title", "Gould");
        Files.writeString(fDir.resolve("123.info.xml"), "<ProposalInformation><Title>New title</Title>"
                + "<PrincipalInvestigator FirstName=\"Nancy\" LastName=\"Roman\"/></ProposalInformation>");
        // In BelsaVel mode, -romanProgramInfo merges the info file into 123.apt in place, and a
        // copy of the earlier file is kept as 123.aptbackup.
        assertEquals(0, run("-nogui", "-mode", "BelsaVel", "-romanProgramInfo", "123.info.xml", "123.apt").status());
        String aMerged = Files.readString(fDir.resolve("123.apt"));
        assertTrue(aMerged.contains("<Title>New title</Title>") && aMerged.contains("LastName=\"Roman\""));
        // The M31 target is not in the info file, so finding it shows that the merge keeps the
        // rest of the program.
        assertTrue(aMerged.contains("Name=\"M31\""));
        assertTrue(Files.exists(fDir.resolve("123.aptbackup")));
    }

    @Test
    void runAllRunsTheRunAllToolsOnEachProposal() throws Exception {
        AptProcess.proposal(fDir.resolve("hst.apt"), "HSTProposal", 11, "Cepheids", "Leavitt");
        // The -runall flag runs each run-all tool on each input; each tool leaves a line naming
        // itself and the file.
        AptProcess.Result aResult = run("-nogui", "-runall", "hst.apt");
        assertEquals(0, aResult.status());
        assertTrue(aResult.output().contains("Orbit Planner ran on hst.apt"));
        assertTrue(aResult.output().contains("Visit Planner ran on hst.apt"));
    }
}
