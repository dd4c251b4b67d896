package cloud.tellevel.seabattle;

public final class R {
    private R() {
    }

    public static final class id {
        private id() {
        }

        public static int battleBoard = 2131230803;
        public static int battleCounters = 2131230804;
        /**
         * Back-to-menu button on the battle screen.
         */
        public static int battleMenuButton = 2131230805;
        /**
         * Status line: hit/miss/sunk result.
         */
        public static int battleStatus = 2131230806;
        public static int clearButton = 2131230825;
        /**
         * Single screen container every screen layout is inflated into.
         */
        public static int container = 2131230833;
        /**
         * Score line after the match.
         */
        public static int finalScore = 2131230890;
        public static int handoffButton = 2131230909;
        public static int handoffPlayer = 2131230910;
        public static int playAgainButton = 2131231044;
        public static int playButton = 2131231045;
        public static int randomButton = 2131231052;
        /**
         * Setup: finish placing and start the battle or hand over the device.
         */
        public static int readyButton = 2131231054;
        public static int resetScoreButton = 2131231057;
        public static int rotateButton = 2131231063;
        public static int rulesButton = 2131231066;
        public static int scoreText = 2131231071;
        /**
         * Interactive setup board.
         */
        public static int setupBoard = 2131231091;
        /**
         * Which ship is currently being placed.
         */
        public static int setupCurrent = 2131231092;
        /**
         * Which ships are still missing.
         */
        public static int setupFleet = 2131231093;
        public static int setupTitle = 2131231094;
        /**
         * Battle tab switcher: attack the enemy board.
         */
        public static int tabEnemy = 2131231127;
        /**
         * Battle tab switcher: peek at your own fleet (info only).
         */
        public static int tabOwn = 2131231129;
        /**
         * Game over: back to the main menu.
         */
        public static int toMenuButton = 2131231163;
        public static int turnText = 2131231179;
        public static int undoButton = 2131231181;
        public static int winnerText = 2131231193;
    }

    public static final class mipmap {
        private mipmap() {
        }

        public static int ic_launcher = 2131558400;
        public static int ic_launcher_round = 2131558401;
    }

    public static final class drawable {
        private drawable() {
        }

        public static int ic_launcher_foreground = 2131165328;
    }

    public static final class layout {
        private layout() {
        }

        public static int activity_main = 2131427356;
        public static int screen_battle = 2131427432;
        public static int screen_gameover = 2131427433;
        /**
         * Handoff layout: pass the device to {player}.
         */
        public static int screen_handoff = 2131427434;
        public static int screen_menu = 2131427435;
        /**
         * Ship-placement layout. Used twice: for player 1 and for player 2.
         */
        public static int screen_setup = 2131427436;
    }

    public static final class string {
        private string() {
        }

        public static int app_name = 2131689500;
        public static int battle_counters = 2131689502;
        public static int battle_status_enemy = 2131689503;
        public static int battle_status_own = 2131689504;
        public static int battle_turn = 2131689505;
        public static int board_description = 2131689506;
        public static int cancel = 2131689520;
        public static int clear = 2131689524;
        public static int continue_label = 2131689526;
        public static int exit_message = 2131689529;
        public static int exit_title = 2131689530;
        public static int exit_yes = 2131689531;
        public static int game_over_label = 2131689535;
        public static int got_it = 2131689536;
        public static int handoff_button = 2131689537;
        public static int handoff_label = 2131689538;
        public static int handoff_subtitle = 2131689539;
        public static int hit_status = 2131689541;
        public static int menu_button = 2131689582;
        public static int menu_subtitle = 2131689583;
        public static int menu_title = 2131689584;
        public static int miss_message = 2131689585;
        public static int miss_title = 2131689586;
        public static int place_error = 2131689654;
        public static int play = 2131689655;
        public static int play_again = 2131689656;
        public static int player_one = 2131689657;
        public static int player_two = 2131689658;
        public static int random = 2131689659;
        public static int ready = 2131689660;
        public static int reset = 2131689661;
        public static int reset_score = 2131689662;
        public static int reset_score_message = 2131689663;
        public static int reset_score_title = 2131689664;
        public static int rotate_horizontal = 2131689665;
        public static int rotate_vertical = 2131689666;
        public static int rules = 2131689667;
        public static int rules_text = 2131689668;
        public static int rules_title = 2131689669;
        public static int score = 2131689670;
        public static int setup_all_placed = 2131689675;
        public static int setup_current = 2131689676;
        public static int setup_hint = 2131689677;
        public static int setup_remaining = 2131689678;
        public static int setup_title = 2131689679;
        public static int ship_size = 2131689680;
        public static int sunk_status = 2131689684;
        public static int tab_enemy = 2131689685;
        public static int tab_own = 2131689686;
        public static int to_menu = 2131689687;
        public static int undo = 2131689688;
        public static int version_label = 2131689689;
        /**
         * %1$s = winning player name.
         */
        public static int winner = 2131689690;
    }

    public static final class color {
        private color() {
        }

        public static int bg = 2131034145;
        public static int board_bg = 2131034146;
        public static int hit = 2131034209;
        public static int icon_bg = 2131034210;
        public static int miss = 2131034810;
        public static int on_primary = 2131034868;
        public static int player_one = 2131034869;
        public static int player_two = 2131034870;
        public static int primary = 2131034871;
        public static int stroke = 2131034886;
        public static int sunk_cross = 2131034887;
        public static int sunk_fill = 2131034888;
        public static int surface = 2131034889;
        public static int text_primary = 2131034896;
        public static int text_secondary = 2131034897;
        public static int water = 2131034900;
        public static int water_alt = 2131034901;
    }

    public static final class style {
        private style() {
        }

        public static int Theme_SeaBattle = 2131755636;
    }
}
