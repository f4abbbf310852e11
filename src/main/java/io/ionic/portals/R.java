package io.ionic.portals;

public final class R {
    private R() {}

    public static final class attr {
        private attr() {}

        public static int portalId = 0x7f040460;
    }

    public static final class drawable {
        private drawable() {}

        public static int ic_portals_logo = 0x7f080207;
    }

    public static final class id {
        private id() {}

        public static int portalsLogo = 0x7f0a020e;
        public static int unregisteredLink = 0x7f0a030c;
        public static int unregisteredText = 0x7f0a030d;
        public static int unregisteredTitle = 0x7f0a030e;
        public static int webview = 0x7f0a031f;
    }

    public static final class layout {
        private layout() {}

        public static int fragment_portal = 0x7f0d004c;
        public static int fragment_unregistered = 0x7f0d004d;
    }

    public static final class string {
        private string() {}

        public static int invalid_portals_key = 0x7f13183b;
        public static int logo_content_description = 0x7f131916;
        public static int unregistered_link = 0x7f13242d;
        public static int unregistered_text = 0x7f13242e;
        public static int unregistered_title = 0x7f13242f;
    }

    public static final class styleable {
        private styleable() {}

        public static int[] PortalView = {
            0x7f040460 /* portalId */
        };

        public static int PortalView_portalId = 0;
    }
}
