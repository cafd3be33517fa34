package standin;

/**
 * Stand-in for the old bus-navigation pages under /blsys/ of www.odakyubus-navi.com and
 * www.kokusaibus.com (not the real sites), which were replaced by new ones: every page there says so
 * and points to the host's top page. The app does not read it; it shows its own "search again" text.
 */
public class BlsysRenewed implements StandIn.Site {
    public String[] hosts() {
        return new String[] {"www.odakyubus-navi.com", "www.kokusaibus.com"};
    }

    public StandIn.Reply answer(StandIn.Request request) throws Exception {
        if (!request.path.startsWith("/blsys/")) return null;
        return StandIn.Reply.html("<html><head><title>バスナビ</title></head><body>\n<p>バスナビはリニューアルしました。</p>\n<p><a href=\"http://"
                + request.host + "/\">新しいバスナビへ</a></p>\n</body></html>\n", "Shift_JIS");
    }
}
