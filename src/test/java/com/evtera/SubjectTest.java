/*
 * Checks the subject matching rules of TipcSvc.matchSubjects, entry replacement and removal in
 * SubjectTable2Impl, and how makeSubjectAbsolute applies ss.default_subject_prefix.
 */
package com.evtera;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class SubjectTest
{
    private static void match(boolean expected, String subject, String pattern)
    {
        // The failure message names both the subject and the pattern.
        assertEquals(subject + " ~ " + pattern, expected, TipcSvc.matchSubjects(subject, pattern));
    }

    @Test
    public void subjectsMatchPatternsComponentByComponent()
    {
        // A trailing "..." matches one or more trailing components, while "*" matches exactly one.
        match(true, "/demo/a", "/demo/...");
        match(true, "/demo/a/b/c", "/demo/...");
        match(false, "/other/a", "/demo/...");
        match(true, "/demo/a", "/demo/*");
        match(false, "/demo/a/b", "/demo/*");
        match(true, "/news", "/news");
        // Without wildcards, whole subjects must match: "/new" is not a prefix match for "/news".
        match(false, "/news", "/new");
    }

    @Test
    public void wildcardRules()
    {
        // either side may be the pattern
        match(true, "/demo/*", "/demo/x");
        // case and leading slashes count only without a wildcard
        match(true, "/Demo/A", "/demo/*");
        // A missing leading slash still matches when the other side has a wildcard.
        match(true, "demo/x", "/demo/*");
        // Two plain subjects are compared case-sensitively.
        match(false, "/Demo/A", "/demo/a");
        // "*" within a component
        match(true, "/demo/abc", "/demo/a*c");
        // "*" inside a component matches any run of characters there, but the letters around it
        // must match.
        match(false, "/demo/abd", "/demo/a*c");
        match(true, "/a/x/c", "/a/*/c");
        // A "*" between slashes matches exactly one component, so two components in its place
        // fail.
        match(false, "/a/x/y/c", "/a/*/c");
        // "..." in the middle or at the start spans components
        match(true, "/a/b/c/d", "/a/.../d");
        // A leading "..." spans any components before the final "c"; the last component must still
        // match, as the "/.../d" case shows.
        match(true, "/a/b/c", "/.../c");
        match(false, "/a/b/c", "/.../d");
    }

    @Test
    public void subjectTableReplacesAndRemovesPatternEntries()
    {
        // Storing under a key that already exists replaces its value, and other keys are
        // unaffected.
        SubjectTable table = new SubjectTable2Impl();
        table.put("/a/*", "first");
        table.put("/a/b", "b");
        table.put("/a/c", "c");
        table.put("/a/*", "second");
        assertEquals("second", table.remove("/a/*"));
        // After removal the pattern key is gone, while the exact entry "/a/b" remains.
        assertEquals(null, table.get("/a/*"));
        assertEquals("b", table.get("/a/b"));
    }

    @Test
    public void relativeSubjectsTakeTheDefaultPrefix() throws Exception
    {
        String prefix = Tut.getOptionStr("ss.default_subject_prefix");
        try {
            Tut.setOption("ss.default_subject_prefix", "/site/");
            // A relative subject gains the prefix, and absolute subjects and "@" are returned
            // unchanged.
            assertEquals("/site/rel", TipcSvc.makeSubjectAbsolute("rel"));
            assertEquals("/abs", TipcSvc.makeSubjectAbsolute("/abs"));
            assertEquals("@", TipcSvc.makeSubjectAbsolute("@"));
            Tut.setOption("ss.default_subject_prefix", "");
            // With an empty prefix, a relative subject stays relative.
            assertEquals("rel", TipcSvc.makeSubjectAbsolute("rel"));
        } finally {
            Tut.setOption("ss.default_subject_prefix", prefix);
        }
    }
}
