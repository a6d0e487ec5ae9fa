/*
 * Holds the app's release history as fixed, in-memory data, along with the version and build
 * constants for the release that is currently installed. The three constants are compile-time
 * values and can be read on their own. RELEASES is built once, when the object is first used
 * through a member that is not a const. Each entry is a ReleaseNote filled in by named arguments
 * (version, date, title, changes, tags), and the list order is the order in which the entries are
 * written. Nothing here reads, sorts, filters or checks the data, so anything that displays it
 * gets the entries exactly as listed.
 */
package today.betters.artofgoodlife.data

/**
 * Structured changelog of release notes shown in the app.
 */
object Changelog {

    /**
     * Full version label of the current release, with the same text as the version field of the
     * first RELEASES entry. The two are separate literals and nothing links them, so changing one
     * does not update the other. As a const val, Kotlin inlines it into each caller at compile
     * time. A module compiled against an older value keeps that value until it is rebuilt, and
     * reading it does not cause the object or RELEASES to be initialized.
     */
    const val CURRENT_VERSION = "1.0.0 (Field Guide)"
    /**
     * Short form of CURRENT_VERSION for display. It is the numeric part before the first space,
     * with a "v" in front: "1.0.0 (Field Guide)" becomes "v1.0.0". It is a separate literal rather
     * than being derived, so it must be edited together with CURRENT_VERSION to stay consistent.
     * Like the other constants here, it is inlined into callers.
     */
    const val CURRENT_VERSION_DISPLAY = "v1.0.0"
    /**
     * Integer build number for the current release, kept separately from the version strings. No
     * entry in RELEASES carries a build number, so nothing in this object connects this value to
     * any particular note.
     */
    const val CURRENT_BUILD = 1

    /**
     * Release notes ordered newest first by their date field. The date strings use a zero-padded
     * year-month-day form, so comparing them as plain strings gives the same order as comparing
     * them as dates. The version strings are not in any numeric order: "1.0.0 (Field Guide)" comes
     * before "1.9.0 (Good Life)". Some entries have no number at all, such as "Universal
     * Dual-Platform Update", so sorting or parsing by version would reorder entries or fail to
     * parse. Several entries share a number but differ in their bracketed suffix, for example
     * "1.0.0 (Marks)", "1.0.0 (Scrum)" and "1.0.0". The changes and tags lists vary in length
     * between entries, and the smallest changes list has a single line. Each title begins with an
     * emoji followed by a space. listOf returns a read-only List type, so callers cannot add or
     * remove entries through this reference.
     */
    val RELEASES: List<ReleaseNote> = listOf(
        ReleaseNote(
            version = "1.0.0 (Field Guide)",
            date = "2026-10-24",
            title = "🏹 A Field Guide to a Happy Life: 18-Chapter Stoicism 2.0 Companion",
            changes = listOf(
                "18-Chapter, 5-Part Stoicism 2.0 Curriculum: Structured Massimo Pigliucci's 'A Field Guide to a Happy Life: 53 Brief Lessons for Living' into 5 thematic parts (Foundations & Stoic Compass, Desire & Aversion, Action & Role Ethics, Judgment & The Art of Living, Stoicism 2.0 & Modern Synthesis).",
                "5-Artifact Suite with Guided Meditations: Supports Audio Debates, Audio Deep Dives, Guided Stoic Meditations, Video Explainers, and 13-Slide Detailed Decks.",
                "Custom Cicero's Archer Launcher Icon: Features the Amethyst & Gold Recurve Bow, Arrow of Deliberate Intention, and Target of Eudaimonia on a Deep Royal Indigo (#1E1B4B) background.",
                "Full Ecosystem Parity: Includes Bluetooth & hardware keyboard navigation for Slide Decks and Video Player (±5s seek), plus Cloudflare KV progress, bookmark, and preference sync."
            ),
            tags = listOf("Stoic Field Guide", "Massimo Pigliucci", "Stoicism 2.0", "Cicero's Archer", "v1.0.0")
        ),
        ReleaseNote(
            version = "1.9.0 (Good Life)",
            date = "2026-10-24",
            title = "🧭 5-Part Mental Model Curriculum & Emerald Compass Icon",
            changes = listOf(
                "5-Part Curriculum Architecture: Organized all 52 chapters of Rolf Dobelli's 'The Art of the Good Life' into 5 thematic parts (Mental Operating System, Ambition & Competence, Emotional Governance & Dignity, Cognitive Defense & Inner Fortress, Worldly Realism & Inner Success) with interactive filter pills.",
                "Custom Emerald Compass Launcher Icon: Designed a distinctive Emerald & Gold Compass Rose vector emblem ('The Circle of Dignity & Course Correction') on a deep forest jade background (#042F2E) to visually differentiate the app.",
                "Bluetooth & Physical Keyboard Navigation: Full support for Bluetooth remotes and hardware keyboards in both Slide Decks (Arrows, PageUp/Down, Space, Escape) and Video Player (Left/Right ±5s seek, Space play/pause, Escape).",
                "Cross-App Preference & Timestamp Bookmark Sync: Synchronizes 'Hide Completed Chapters' and chapter bookmarks with timestamp conflict resolution across Android and Web."
            ),
            tags = listOf("Art of Good Life", "5-Part Curriculum", "Custom App Icon", "Keyboard Navigation", "v1.9.0")
        ),
        ReleaseNote(
            version = "1.11.0 (Marks)",
            date = "2026-10-19",
            title = "🎬 Video Bluetooth Controls & Bookmark Sync Fix",
            changes = listOf(
                "Video Player Bluetooth & Keyboard Navigation: Left arrow to seek back 5 seconds, right arrow to seek forward 5 seconds, spacebar for play/pause toggle, and escape to exit video player.",
                "Resolved Chapter 1 Bookmark Loop: Fixed fallback to chapter 1 in ProgressSyncManager and web companion. Cleanly preserves null / custom chapter bookmarks without reverting.",
                "Timestamp-Based Conflict Resolution: Compares local modification timestamps against remote sync payloads to guarantee user-selected bookmarks are never overwritten by stale cloud data.",
                "Dual-Platform Parity: Added VideoKeyboardNavigator pure JVM unit test suite (8/8 tests passing) and updated Web Companion video shortcuts to 5-second seek intervals."
            ),
            tags = listOf("Video Controls", "Bluetooth Remote", "Bookmark Fix", "Cloud Sync", "v1.11.0")
        ),
        ReleaseNote(
            version = "Universal Dual-Platform Update",
            date = "2026-10-18",
            title = "🔄 Cross-App Preference Sync & Keyboard Test Suites",
            changes = listOf(
                "Cross-Platform Preference Synchronization: Seamlessly synchronizes user interface preferences (such as 'Hide Completed Chapters') across Android and Web Companion apps via Cloudflare KV storage.",
                "Universal Slide Deck Keyboard Navigation: Full physical keyboard and Bluetooth presentation remote support (Left/Right/Up/Down, Page Up/Down, Space/Shift+Space, Escape).",
                "Automated 3-Level Regression Test Hierarchy: Integrated SlideKeyboardNavigatorTest and Puppeteer browser E2E test suites into every release pipeline."
            ),
            tags = listOf("Cross-App Sync", "Preferences", "KV Storage", "Bluetooth Remote", "Test Suites")
        ),
        ReleaseNote(
            version = "1.10.0 (Marks)",
            date = "2026-10-18",
            title = "⌨️ Bluetooth & Physical Keyboard Navigation for Slide Decks",
            changes = listOf(
                "Hardware & Bluetooth Keyboard Navigation: Full support for physical arrow keys (Left/Right/Up/Down), Page Up/Down, Spacebar (Next, Shift+Space for Previous), and Escape (Exit viewer) when reading slide decks.",
                "Universal Dual-Layer Event Interception: Intercepts key events at both Activity window dispatch and Compose focus levels to ensure reliable slide transitions even when sub-controls or buttons are focused.",
                "Presentation Remote & Clicker Support: Seamlessly works with handheld Bluetooth presentation clickers and game controllers (DPAD, Page buttons, L1/R1).",
                "Full Orientation Parity: Works identically in immersive fullscreen landscape presentation mode and portrait study mode.",
                "Seamless In-Place APK Upgrade: Build code incremented to 11 for instant update without reinstalling."
            ),
            tags = listOf("Howard Marks", "Keyboard Navigation", "Slide Decks", "Bluetooth Remote", "Accessibility", "v1.10.0")
        ),
        ReleaseNote(
            version = "1.1.0 (Think More)",
            date = "2026-10-17",
            title = "🔄 Cloud Sync Fix & Responsive Done Button",
            changes = listOf(
                "Cloudflare KV Sync Integration: Bound dedicated THINK_MORE_SYNC KV storage and deployed Cloudflare Pages Functions to enable seamless cross-device progress synchronization.",
                "Resolved Sync JSON Parsing Exception: Fixed endpoint URL mapping in ProgressSyncManager to route directly to alpha-companion.example/api/sync.",
                "Non-JSON Content-Type Protection: Hardened HTTP client against HTML fallback responses to prevent MalformedJsonException during network transitions.",
                "Prominent 'Done' Action Button: Upgraded chapter completion control into a dedicated, high-visibility 'Done' status pill with instant visual feedback and storage cleanup.",
                "Fixed Mobile Header Layout: Constrained Part title badge width with bounded weights to prevent horizontal clipping on devices with display scaling."
            ),
            tags = listOf("Think More", "William B. Irvine", "Cloud Sync", "KV Storage", "Done Button", "v1.1.0")
        ),
        ReleaseNote(
            version = "1.9.0 (Marks)",
            date = "2026-10-17",
            title = "✅ Responsive Done Button & Mobile Header Layout Fix",
            changes = listOf(
                "Prominent 'Done' Action Button: Upgraded chapter completion control into a dedicated, high-visibility 'Done' status pill with instant visual feedback and storage cleanup.",
                "Fixed Right-Edge Overflow on Mobile Screens: Constrained Part title badges with bounded weights and graceful ellipsis truncation, completely eliminating horizontal clipping on long titles (e.g. Part 4: Opportunism & Macro Humility).",
                "Guaranteed Action Visibility: Saved, Bookmark, and Done buttons are now strictly prioritized in the top header row, ensuring 100% visibility across all phone sizes and display scaling factors.",
                "Seamless In-Place APK Update: Bumped build code to 10 for immediate in-place upgrade without uninstallation."
            ),
            tags = listOf("Howard Marks", "UI Fix", "Done Button", "Mobile Layout", "Responsive", "v1.9.0")
        ),
        ReleaseNote(
            version = "1.0.0 (Think More)",
            date = "2026-10-17",
            title = "🧠 Think More: Being Reasonable in Unreasonable Times — Complete Release",
            changes = listOf(
                "Comprehensive 18-Chapter Curriculum: William B. Irvine's 'How to Think More and Better' organized into 5 foundational parts (Belief Reconsidered, Word Problems, Thinking Through Complexity, Cognitive Biases & Digital Traps, and Intellectual Self-Transformation).",
                "100% Detailed Slide Decks Milestone: All 18 chapters feature extensive, high-resolution detailed presentations (9 to 21 pages each, 275 total pages, 0 brief decks) adhering strictly to the repository-wide Detailed Slide Deck rule.",
                "Full Quad-Media Artifact Suites: 72 production-grade artifacts including Debates, Masterclass Deep Dives, Detailed Slide Decks, and Video Explainers.",
                "Custom Visual Identity & Offline-First: Distinctive cerebral dual-hemisphere app icon, dedicated Android flavor (today.betters.howtothink), and 100% offline-bundled chapter metadata with high-performance audio player."
            ),
            tags = listOf("Think More", "William B. Irvine", "Rationality", "Epistemology", "Cognitive Biases", "Detailed Decks", "Initial Release")
        ),
        ReleaseNote(
            version = "2.9.0 (Stoic)",
            date = "2026-10-17",
            title = "🎉 100% Detailed Slide Decks Milestone (52/52 Weeks Complete)",
            changes = listOf(
                "100% Comprehensive Coverage: 'A Handbook for New Stoics' has achieved complete 100% detailed slide deck coverage across all 52 weeks (10–19 detailed slides per week, 0 brief decks remaining).",
                "Final 6 Weeks Upgraded: Upgraded Weeks 25, 26, 27, 28, 29, and 30 (Part 2: The Discipline of Action) from brief 6-page decks to 13-page deep-dive visual presentations.",
                "Mandatory Detailed Deck Rule Compliant: All 52 weeks now feature foundational Stoic philosophy, modern CBT parallels, step-by-step exercise breakdowns, dual modern case studies, quick-reference maxims, and weekly review protocols.",
                "Ecosystem Synchronized: High-resolution PDFs uploaded to Cloudflare R2, encrypted payload updated, and offline assets bundled into Android APK build tree."
            ),
            tags = listOf("Stoic Handbook", "Slide Decks", "Milestone", "100% Coverage", "Detailed Decks", "Part 2", "Discipline of Action")
        ),
        ReleaseNote(
            version = "1.8.0 (Marks)",
            date = "2026-10-17",
            title = "🎉 100% Detailed Slide Decks Milestone (21/21 Chapters Complete)",
            changes = listOf(
                "100% Comprehensive Coverage: Howard Marks' 'The Most Important Thing Illuminated' has achieved 100% detailed slide deck coverage across all 21 chapters (10–14 detailed slides per chapter, 0 brief decks remaining).",
                "Chapter 13 Upgraded: Patient Opportunism upgraded from brief 6-page summary to an exhaustive 13-page executive presentation covering waiting for pitches, Oaktree distressed cycles, and disciplined capital allocation.",
                "Mandatory Detailed Deck Rule Compliant: Every chapter adheres to the strict 12–16 slide architecture featuring foundational thesis, contrarian edge, cycle dynamics, annotated expert commentary, and operational checklists.",
                "Production Ecosystem Verification: Web companion updated with strict cache invalidation and Android APK updated with fresh bundled offline assets."
            ),
            tags = listOf("Howard Marks", "Slide Decks", "Milestone", "100% Coverage", "Detailed Decks", "Capital Allocation")
        ),
        ReleaseNote(
            version = "1.7.0 (Marks)",
            date = "2026-10-17",
            title = "📊 16 Chapters Detailed Slide Decks Upgrade (20/21 Chapters Detailed)",
            changes = listOf(
                "Comprehensive Slide Decks Upgrade: Upgraded 16 chapters (Chapters 1, 2, 3, 4, 6, 7, 8, 9, 11, 12, 15, 16, 18, 19, 20, 21) from brief 6-page decks to 13-14 page executive presentations.",
                "Illuminated Analytical Structure: Integrated Howard Marks' Oaktree Capital memo principles, annotated commentary (Seth Klarman, Joel Greenblatt, Paul Johnson), historical market cycles, and disciplined investor checklists into every presentation.",
                "95.2% Detailed Coverage: 20 of 21 chapters now feature high-resolution detailed presentations.",
                "Cloudflare R2 & Bundled Offline Assets: All updated high-resolution PDFs synced to R2 CDN and bundled directly into Android APK offline metadata."
            ),
            tags = listOf(
                "Howard Marks", "Slide Decks", "Detailed Decks",
                "Philosophy & Edge", "The Trinity of Risk", "Cycles & Psychology", "Alpha & Synthesis"
            )
        ),
        ReleaseNote(
            version = "2.8.0 (Stoic)",
            date = "2026-10-15",
            title = "📊 15 Chapters Detailed Slide Decks Upgrade (Parts 1 & 2)",
            changes = listOf(
                "Part 1 Complete Coverage: 100% of chapters across Part 1 (The Discipline of Desire) now feature full-length detailed slide presentations (12–16 slides each).",
                "15 Upgraded Slide Decks: Upgraded Weeks 3, 5, 7, 10, 14, 15, 18, 19, 20, 21, 23, 31, 33, 34, and 35 with deep-dive visual decks, historical roots, modern psychological applications, and weekly review frameworks.",
                "46 of 52 Chapters Detailed: Reached 88.5% total detailed slide deck coverage across the entire curriculum.",
                "R2 & Offline Assets Synchronized: High-resolution PDFs uploaded to Cloudflare R2 and bundled into updated offline encrypted assets."
            ),
            tags = listOf("Stoic Handbook", "Slide Decks", "Part 1", "Part 2", "Detailed Decks")
        ),
        ReleaseNote(
            version = "2.7.0 (Stoic)",
            date = "2026-10-14",
            title = "📊 Comprehensive Detailed Slide Decks Upgrade (Part 3)",
            changes = listOf(
                "Full Audit & Regeneration: Audited Part 3 (Chapters 36–52) slide deck artifacts and replaced all brief presentations with detailed multi-slide executive decks (12–16 slides each).",
                "Deep-Dive Philosophical Visuals: Upgraded Chapters 37, 38, 39, 41, 42, 45, and 46 with in-depth cognitive distancing frameworks, historical Stoic root analyses, practical case studies, and actionable daily maxims.",
                "Cloud CDN & Offline Asset Refresh: Synced all high-resolution detailed slide decks to Cloudflare R2 and updated bundled encrypted assets.",
                "Seamless In-App Resync: Tap 'Sync Offline Media' on any chapter to download the newly enhanced detailed slide decks."
            ),
            tags = listOf("Stoic Handbook", "Slide Decks", "Discipline of Assent", "Part 3")
        ),
        ReleaseNote(
            version = "1.6.0 (Marks)",
            date = "2026-10-12",
            title = "📈 Part 6: Alpha & Synthesis (Chapters 19–21) Released",
            changes = listOf(
                "Completed all 5 calibrated artifacts across Chapters 19 through 21 (Audio Debates, Deep Dives, Reflections, Slides, and Videos).",
                "Generating Asymmetric Skill, Calibrating Expectations, and The Complete Philosophy",
                "Updated bundled offline curriculum data and Cloudflare KV progress sync."
            ),
            tags = listOf("Howard Marks", "Part 6", "Alpha & Synthesis")
        ),
        ReleaseNote(
            version = "1.5.0 (Marks)",
            date = "2026-10-12",
            title = "📈 Part 5: Defense & Survival (Chapters 16–18) Released",
            changes = listOf(
                "Completed all 5 calibrated artifacts across Chapters 16 through 18 (Audio Debates, Deep Dives, Reflections, Slides, and Videos).",
                "Surviving Randomness, Playing the Loser's Game, and Eliminating Fatal Errors",
                "Updated bundled offline curriculum data and Cloudflare KV progress sync."
            ),
            tags = listOf("Howard Marks", "Part 5", "Defense & Survival")
        ),
        ReleaseNote(
            version = "1.4.0 (Marks)",
            date = "2026-10-11",
            title = "📈 Part 4: Opportunism & Macro Humility (Chapters 12–15) Released",
            changes = listOf(
                "Completed all 5 calibrated artifacts across Chapters 12 through 15 (Audio Debates, Deep Dives, Reflections, Slides, and Videos).",
                "Sourcing Unloved Bargains, Patient Waiting for Pitches, and Navigating without Crystal Balls",
                "Updated bundled offline curriculum data and Cloudflare KV progress sync."
            ),
            tags = listOf("Howard Marks", "Part 4", "Opportunism & Macro Humility")
        ),
        ReleaseNote(
            version = "1.3.1 (Marks)",
            date = "2026-10-11",
            title = "🎯 Chapter 1 Artifact Calibration & Regression Guardrails",
            changes = listOf(
                "Root Cause Resolution: Eliminated legacy pipeline pre-seeding logic that inadvertently mapped generic book overview and Chapter 19 seed artifacts to Chapter 1.",
                "Calibrated Chapter 1 Suite: Fully regenerated 5 dedicated Second-Level Thinking artifacts (Audio Debate, Masterclass Deep Dive, Guided Reflection, Executive Slide Deck, and Scenario Video Explainer).",
                "Automated Regression Guardrails: Implemented mandatory Level 1 uniqueness validation (zero artifact ID/URL collisions across chapters) and Level 2 CDN reachability checks to guarantee zero cross-chapter artifact leakage in future releases."
            ),
            tags = listOf("Howard Marks", "Root Cause Fix", "Chapter 1", "Regression Guardrails")
        ),
        ReleaseNote(
            version = "1.3.0 (Marks)",
            date = "2026-10-11",
            title = "📈 Part 3: Cycles & Psychology (Chapters 8–11) Released",
            changes = listOf(
                "Completed all 5 calibrated artifacts across Chapters 8 through 11 (Audio Debates, Deep Dives, Reflections, Slides, and Videos).",
                "The Rhythm of Macro Cycles, The Pendulum of Investor Emotion, and Contrarian Fortitude",
                "Updated bundled offline curriculum data and Cloudflare KV progress sync."
            ),
            tags = listOf("Howard Marks", "Part 3", "Cycles & Psychology")
        ),
        ReleaseNote(
            version = "1.2.2 (Marks)",
            date = "2026-10-11",
            title = "🎨 Refined Top Bar, Responsive Header & Custom App Icon",
            changes = listOf(
                "Custom Adaptive App Icon: Golden scales of Price vs. Value, market cycle pendulum arc, and illuminated alpha star.",
                "Top Bar Polish: Eliminated cramped version pill that rendered as an unwanted vertical divider line.",
                "Full-Width Header Card Title: Subtitle 'Uncommon Sense for the Thoughtful Investor' displays fully without truncation.",
                "Dynamic Curriculum Counts: Search placeholder and diagnostic reporting now dynamically show 21 chapters."
            ),
            tags = listOf("Howard Marks", "The Most Important Thing", "UI Polish", "App Icon")
        ),
        ReleaseNote(
            version = "1.2.1 (Marks)",
            date = "2026-10-11",
            title = "📈 Chapters 1–8 Offline Bundle & Cloud Sync",
            changes = listOf(
                "Complete offline media bundle across Chapters 1 through 8 (40 total audio, slide, and video assets).",
                "Includes Part 1 (Philosophy & Edge), Part 2 (The Trinity of Risk), and Chapter 8 (Attentive to Cycles).",
                "Full offline playback, continuous listening, and bidirectional Cloudflare KV sync with https://beta-companion.example."
            ),
            tags = listOf("Howard Marks", "The Most Important Thing", "Chapters 1–8", "Offline Bundle")
        ),
        ReleaseNote(
            version = "1.2.0 (Marks)",
            date = "2026-10-11",
            title = "📈 Part 2: The Trinity of Risk (Chapters 5–7) Released",
            changes = listOf(
                "Completed all 5 calibrated artifacts across Chapters 5 through 7 (Audio Debates, Deep Dives, Reflections, Slides, and Videos).",
                "Defining Risk as Loss, Spotting Complacency, and Building Hidden Risk Control",
                "Updated bundled offline curriculum data and Cloudflare KV progress sync."
            ),
            tags = listOf("Howard Marks", "Part 2", "The Trinity of Risk")
        ),
        ReleaseNote(
            version = "1.1.0 (Marks)",
            date = "2026-10-10",
            title = "📈 Part 1: Philosophy & Edge (Chapters 1–4) Released",
            changes = listOf(
                "Completed all 5 calibrated artifacts across Chapters 1 through 4 (Audio Debates, Deep Dives, Reflections, Slides, and Videos).",
                "Second-Level Thinking, Market Efficiency, and the Anchor of Intrinsic Value",
                "Updated bundled offline curriculum data and Cloudflare KV progress sync."
            ),
            tags = listOf("Howard Marks", "Part 1", "Philosophy & Edge")
        ),
        ReleaseNote(
            version = "1.0.0 (Marks)",
            date = "2026-10-10",
            title = "📈 The Most Important Thing Initial Launch",
            changes = listOf(
                "Complete 21-chapter curriculum covering Howard Marks' investing philosophy across 6 distinct parts.",
                "Illuminated edition commentary integration from Seth Klarman, Joel Greenblatt, Christopher Davis, and Paul Johnson.",
                "Full offline support and cross-platform Cloudflare KV progress sync with https://beta-companion.example."
            ),
            tags = listOf("Howard Marks", "The Most Important Thing", "Initial Release")
        ),
        ReleaseNote(
            version = "2.6.0 (Stoic)",
            date = "2026-10-10",
            title = "🏛️ Cloud Progress Sync & Instant Fetch",
            changes = listOf(
                "Added dedicated 'Fetch Progress' buttons in the curriculum header banner and top app bar for instant cloud sync.",
                "Automatic progress pull on app resume (switching from mobile browser back to APK).",
                "Fixed default view setting so completed lessons remain visible in the dashboard.",
                "Seamless sync of completed chapters, daily meditations, and active bookmarks with Cloudflare KV."
            ),
            tags = listOf("Stoic Handbook", "Sync", "Cloud", "UI Improvements")
        ),
        ReleaseNote(
            version = "2.0.0 (Scrum)",
            date = "2026-09-26",
            title = "🏉 Part 10: Have BELIEF (Capstone) (Chapters 30–30) Released",
            changes = listOf(
                "Completed all 5 calibrated artifacts across Chapters 30 through 30 (Audio Debates, Deep Dives, Reflections, Slides, and Videos).",
                "The 6 Pillars of Great Servant Leadership & Full-Time Dedication",
                "Updated bundled offline curriculum data and Cloudflare KV progress sync."
            ),
            tags = listOf("Scrum Mastery", "Part 10", "Have BELIEF (Capstone)")
        ),
        ReleaseNote(
            version = "1.8.0 (Scrum)",
            date = "2026-09-26",
            title = "🏉 Part 9: Disruptive (Chapters 26–29) Released",
            changes = listOf(
                "Completed all 5 calibrated artifacts across Chapters 26 through 29 (Audio Debates, Deep Dives, Reflections, Slides, and Videos).",
                "Constructive Friction, Root-Cause Shielding & Cultural Transformation",
                "Updated bundled offline curriculum data and Cloudflare KV progress sync."
            ),
            tags = listOf("Scrum Mastery", "Part 9", "Disruptive")
        ),
        ReleaseNote(
            version = "1.7.0 (Scrum)",
            date = "2026-09-26",
            title = "🏉 Part 8: Empathic (Chapters 23–25) Released",
            changes = listOf(
                "Completed all 5 calibrated artifacts across Chapters 23 through 25 (Audio Debates, Deep Dives, Reflections, Slides, and Videos).",
                "Deep Listening, 'Yes, And' Stance & Individual Change Coaching",
                "Updated bundled offline curriculum data and Cloudflare KV progress sync."
            ),
            tags = listOf("Scrum Mastery", "Part 8", "Empathic")
        ),
        ReleaseNote(
            version = "1.6.0 (Scrum)",
            date = "2026-09-25",
            title = "🏉 Part 7: Nurturing (Chapters 19–22) Released",
            changes = listOf(
                "Completed all 5 calibrated artifacts across Chapters 19 through 22 (Audio Debates, Deep Dives, Reflections, Slides, and Videos).",
                "Strengths-Based Coaching, SQUAD Maturity & Remote Togetherness",
                "Updated bundled offline curriculum data and Cloudflare KV progress sync."
            ),
            tags = listOf("Scrum Mastery", "Part 7", "Nurturing")
        ),
        ReleaseNote(
            version = "1.5.0 (Scrum)",
            date = "2026-09-25",
            title = "🏉 Part 6: Inspiring (Chapters 16–18) Released",
            changes = listOf(
                "Completed all 5 calibrated artifacts across Chapters 16 through 18 (Audio Debates, Deep Dives, Reflections, Slides, and Videos).",
                "Sparking Innovation, Unifying Goals & Visual Management",
                "Updated bundled offline curriculum data and Cloudflare KV progress sync."
            ),
            tags = listOf("Scrum Mastery", "Part 6", "Inspiring")
        ),
        ReleaseNote(
            version = "1.4.0 (Scrum)",
            date = "2026-09-25",
            title = "🏉 Part 5: Alternative (Chapters 13–15) Released",
            changes = listOf(
                "Completed all 5 calibrated artifacts across Chapters 13 through 15 (Audio Debates, Deep Dives, Reflections, Slides, and Videos).",
                "Shared Responsibilities, Expanding Quality & Forward-Looking Reviews",
                "Updated bundled offline curriculum data and Cloudflare KV progress sync."
            ),
            tags = listOf("Scrum Mastery", "Part 5", "Alternative")
        ),
        ReleaseNote(
            version = "1.3.0 (Scrum)",
            date = "2026-09-24",
            title = "🏉 Part 4: Resourceful (Chapters 10–12) Released",
            changes = listOf(
                "Completed all 5 calibrated artifacts across Chapters 10 through 12 (Audio Debates, Deep Dives, Reflections, Slides, and Videos).",
                "Gamification, Continuous Adaptation & Focussed Retrospectives",
                "Updated bundled offline curriculum data and Cloudflare KV progress sync."
            ),
            tags = listOf("Scrum Mastery", "Part 4", "Resourceful")
        ),
        ReleaseNote(
            version = "1.2.0 (Scrum)",
            date = "2026-09-24",
            title = "🏉 Part 3: Tactful (Chapters 7–9) Released",
            changes = listOf(
                "Completed all 5 calibrated artifacts across Chapters 7 through 9 (Audio Debates, Deep Dives, Reflections, Slides, and Videos).",
                "Diplomacy, Sustainable Cadence & The Art of Restraint",
                "Updated bundled offline curriculum data and Cloudflare KV progress sync."
            ),
            tags = listOf("Scrum Mastery", "Part 3", "Tactful")
        ),
        ReleaseNote(
            version = "1.1.0 (Scrum)",
            date = "2026-09-24",
            title = "🏉 Part 2: Enabling (Chapters 4–6) Released",
            changes = listOf(
                "Completed all 5 calibrated artifacts across Chapters 4 through 6 (Audio Debates, Deep Dives, Reflections, Slides, and Videos).",
                "Fostering Autonomy, Direct Access & Sustainable Service",
                "Updated bundled offline curriculum data and Cloudflare KV progress sync."
            ),
            tags = listOf("Scrum Mastery", "Part 2", "Enabling")
        ),
        ReleaseNote(
            version = "1.0.3 (Scrum)",
            date = "2026-09-23",
            title = "📱 Dynamic 10-Part Sync & Mobile Storage Polish",
            changes = listOf(
                "Modernized Sync & Storage Sheet to dynamically support all 10 Parts and 30 Chapters of Geoff Watts' Scrum Mastery.",
                "Eliminated legacy hardcoded 3-part Stoic structure and 52-week references in offline downloads.",
                "Redesigned Cloud Progress and Device Storage Footprint cards to strictly prevent horizontal text-crushing on high-DPI devices like OPPO Reno 13 5G.",
                "Spacious multi-row hierarchy ensures Cloudflare KV status pills and Sync buttons never contend with titles."
            ),
            tags = listOf("Scrum Mastery", "UI/UX", "Mobile Responsive", "Offline Sync", "OPPO Reno 13 5G")
        ),
        ReleaseNote(
            version = "1.0.2 (Scrum)",
            date = "2026-09-23",
            title = "🧹 Clean Study Progress & Typography Polish",
            changes = listOf(
                "Eliminated legacy bogus default completed chapters (1..8) across fresh installs and updates, ensuring clean 0% initial progress.",
                "Fixed duplicate Part title pill formatting (resolved 'Part 2: Part 2: Enabling' duplication).",
                "Dynamic live version badge in top bar now reflects active flavor release (v1.0.2).",
                "Authoritative bidirectional progress synchronization with Cloudflare KV supporting progress unchecks and resets."
            ),
            tags = listOf("Scrum Mastery", "Bugfix", "Study Progress", "Typography", "Cloudflare KV")
        ),
        ReleaseNote(
            version = "1.0.1 (Scrum)",
            date = "2026-09-23",
            title = "🏉 Scrum Icon & R2 Media Endpoint Fix",
            changes = listOf(
                "Added dedicated Scrum Mastery adaptive launcher icon featuring the Agile Sprint Loop and Rugby Scrum ball emblem in Sky Blue.",
                "Resolved HTTP 404 download errors by enabling public access on the dedicated scrum-mastery-media R2 bucket (media-bucket.example).",
                "Verified full high-speed on-demand chapter downloads directly to device storage.",
                "Updated bundled offline curriculum data assets."
            ),
            tags = listOf("Scrum Mastery", "Bugfix", "App Icon", "Cloudflare R2")
        ),
        ReleaseNote(
            version = "1.0.0 (Scrum)",
            date = "2026-09-23",
            title = "🏉 Scrum Mastery Companion App Foundation",
            changes = listOf(
                "Initial release of the Scrum Mastery companion app for Geoff Watts' 'Scrum Mastery' (2nd Edition).",
                "30 structured chapters across 10 parts (RE-TRAINED competencies + BELIEF Capstone).",
                "Built from day 1 with the 3-tier mobile responsive card hierarchy and spacious 2-tier media layout.",
                "Integrated Cloudflare KV progress sync and Cloudflare R2 media streaming architecture."
            ),
            tags = listOf("Scrum Mastery", "Initial Release", "Agile Coaching")
        ),
        ReleaseNote(
            version = "2.5.1",
            date = "2026-09-22",
            title = "📋 In-App Changelog System & Release Traceability",
            changes = listOf(
                "Full historical release notes from v2.0.0 through v2.5.1 now visible in the in-app Version History sheet.",
                "Captures Cloudflare R2 artifacts sync, auto-cleanup on chapter completion, fast skip-scan, and cross-device sync.",
                "Codified mandatory changelog synchronization rule across all companion apps."
            ),
            tags = listOf("Changelog", "Traceability", "Standards")
        ),
        ReleaseNote(
            version = "2.5.0",
            date = "2026-09-22",
            title = "🎨 Mobile Display & Reno 13 5G Typography Optimization",
            changes = listOf(
                "Restructured Chapter Cards into a 3-tier layout giving titles 100% full width to eliminate vertical letter-by-letter wrapping.",
                "Split media action buttons into spacious 2-tier rows (Audio/Meditation row + Video/Slides row) to prevent label truncation ('Deb...', 'Dee...', 'Med...').",
                "Applied edge-to-edge status bar insets (statusBarsPadding) preventing system clock and battery overlap on ColorOS 15 and Android 15.",
                "Codified Mobile Responsive UI & Card Hierarchy Standards in project architecture."
            ),
            tags = listOf("Mobile UI", "Typography", "Reno 13 5G", "Edge-to-Edge")
        ),
        ReleaseNote(
            version = "2.4.0",
            date = "2026-09-21",
            title = "☁️ Cloudflare KV Cross-Device Progress Sync",
            changes = listOf(
                "Bidirectional real-time reading progress synchronization with Cloudflare KV.",
                "Completed chapters, meditations, and bookmarked focus chapters stay in sync across multiple Android devices and the Web Companion.",
                "Offline-first union merge ensures no progress is lost when studying offline and reconnecting.",
                "Added 'Sync Now' 1-tap trigger and live status in the Sync & Storage bottom sheet."
            ),
            tags = listOf("Cloud Sync", "Cross-Device", "Offline-First")
        ),
        ReleaseNote(
            version = "2.3.0",
            date = "2026-09-21",
            title = "🧹 Storage Auto-Cleanup on Done & Fast Skip-Scan",
            changes = listOf(
                "Automatic local storage cleanup: downloaded offline media artifacts are immediately removed when marking a chapter as Done.",
                "Added fast skip-scan on startup to bypass redundant disk hash scans and accelerate app launch.",
                "Added direct cache inspection and storage reclamation controls in Sync & Storage settings."
            ),
            tags = listOf("Storage", "Auto-Cleanup", "Performance")
        ),
        ReleaseNote(
            version = "2.2.0",
            date = "2026-09-20",
            title = "⚡ Resilient Download Pipeline & 0% Flash Fix",
            changes = listOf(
                "Fixed single-chapter artifact download connection drop (0% flash bug) with resilient HTTP stream buffer management.",
                "Added progressive download percentage feedback and real-time downloaded byte counters.",
                "Automatic retry with exponential backoff on intermittent network interruptions."
            ),
            tags = listOf("Download", "Reliability", "Bugfix")
        ),
        ReleaseNote(
            version = "2.1.0",
            date = "2026-09-19",
            title = "📥 Cloudflare R2 On-Demand Artifacts Sync",
            changes = listOf(
                "Full support for on-demand offline artifact sync directly from Cloudflare R2 storage.",
                "Download individual chapters or batch-sync entire Parts (Part 1 to Part 4) with 1 tap.",
                "Dedicated 'Sync & Offline Storage' bottom sheet displaying downloaded chapters, per-part progress, and storage usage.",
                "Hybrid asset resolver seamlessly falling back between local storage and remote R2 streaming."
            ),
            tags = listOf("Cloudflare R2", "Offline Sync", "Batch Download")
        ),
        ReleaseNote(
            version = "2.0.0",
            date = "2026-09-19",
            title = "🏛️ Stoic Handbook Companion Flavor",
            changes = listOf(
                "Added dedicated 'stoic' product flavor (today.betters.stoichandbook) for The Daily Stoic / Stoic Handbook.",
                "52 weekly Stoic masterclasses across 4 major philosophical themes (Desire, Action, Assent, Virtues).",
                "Custom Stoic Dark Emerald aesthetic with tailored color palette and typography.",
                "Decoupled heavy multi-gigabyte media payload to Cloudflare R2 streaming infrastructure."
            ),
            tags = listOf("Stoic Handbook", "Product Flavor", "Cloud Architecture")
        ),
        ReleaseNote(
            version = "1.8.0",
            date = "2026-08-29",
            title = "🎬 Android Auto Video Explainers & In-Car Streaming",
            changes = listOf(
                "Added dedicated '🎬 Video Explainers' category in Android Auto car interface containing all 52 masterclasses.",
                "Streamlined high-clarity voice track of Video Explainers through car speakers while driving in compliance with automotive safety rules.",
                "Seamless Car-to-Phone sync: resuming video on phone continues at the exact second left off in the car."
            ),
            tags = listOf("Android Auto", "Video", "Car-Sync")
        ),
        ReleaseNote(
            version = "1.7.0",
            date = "2026-08-29",
            title = "🩺 Diagnostics, Self-Test & Android Auto Permission Fix",
            changes = listOf(
                "Fixed Android Auto MediaLibrarySession permission whitelisting, enabling seamless car head-unit connection.",
                "Added In-App Diagnostic Logs viewer with live event logcat terminal.",
                "Added 1-tap Diagnostic Self-Test suite and 'Copy Logs' bug report generator."
            ),
            tags = listOf("Android Auto", "Diagnostics", "Stability")
        ),
        ReleaseNote(
            version = "1.6.0",
            date = "2026-08-29",
            title = "🚗 Automotive Manifest Compliance",
            changes = listOf(
                "Configured androidx.car.app.minCarApiLevel and Automotive descriptor metadata.",
                "Added support for ColorOS 16 / Android Auto 17.3+ sideloaded package registration."
            ),
            tags = listOf("Android Auto", "Manifest")
        ),
        ReleaseNote(
            version = "1.5.0",
            date = "2026-08-29",
            title = "📸 Video Snapshot to Clipboard (<250KB)",
            changes = listOf(
                "Added 1-tap '📸 Snapshot' button in Video Explainer player to capture high-definition frames.",
                "Iterative smart compression to produce crisp JPEGs under 250KB.",
                "Instant system clipboard copying via FileProvider for instant sharing into notes or chats.",
                "Enabled FLAG_KEEP_SCREEN_ON for uninterrupted video viewing."
            ),
            tags = listOf("Video", "Clipboard", "Snapshot")
        ),
        ReleaseNote(
            version = "1.4.0",
            date = "2026-08-29",
            title = "📱 Fullscreen Landscape Slides & Slide Resume",
            changes = listOf(
                "Implemented immersive sticky fullscreen mode for slide decks (auto-hides status and navigation bars).",
                "Relocated navigation arrows to side letterbox areas so slide takeaways are never obstructed.",
                "Persistent slide position tracking with 'Resume Slides' quick card on the dashboard."
            ),
            tags = listOf("Slides", "Fullscreen", "UI")
        ),
        ReleaseNote(
            version = "1.3.0",
            date = "2026-08-28",
            title = "🔊 Audio Booster Stability & Single Focus Bookmark",
            changes = listOf(
                "Hardened Audio LoudnessEnhancer (Volume Booster) across chapter changes and device sleep states.",
                "Added single active bookmark constraint with 'Jump to Focus' floating action button.",
                "Added 'Hide Completed Chapters' toggle with instant list re-indexing."
            ),
            tags = listOf("Audio", "Bookmarks", "AudioFX")
        ),
        ReleaseNote(
            version = "1.2.0",
            date = "2026-08-28",
            title = "📦 Standalone Asset Bundling & Picture-in-Picture",
            changes = listOf(
                "Added standalone offline asset bundling for all 208 media artifacts across 52 chapters.",
                "Added Picture-in-Picture (PiP) multitasking for video explainers."
            ),
            tags = listOf("Offline", "PiP", "Assets")
        ),
        ReleaseNote(
            version = "1.1.0",
            date = "2026-08-27",
            title = "🚗 Android Auto MediaLibraryService Foundation",
            changes = listOf(
                "Integrated Media3 MediaLibraryService for background playback and basic Android Auto session support."
            ),
            tags = listOf("Media3", "Android Auto")
        ),
        ReleaseNote(
            version = "1.0.0",
            date = "2026-08-26",
            title = "🚀 Initial Android Companion Release",
            changes = listOf(
                "Complete companion for Rolf Dobelli's 'The Art of the Good Life'.",
                "52 chapters with audio debates, deep dives, video explainers, and slide decks.",
                "Clean dark mode Material 3 interface with progress tracking."
            ),
            tags = listOf("Initial Release", "52 Chapters")
        )
    )
}
