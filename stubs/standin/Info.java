package standin;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;

/** Stand-in for the app's notice page (MyInfo2): each line of stubs/data/info.txt is "tag<TAB>text". */
public class Info implements StandIn.Site {
    public String[] hosts() {
        return new String[] {"info.example"};
    }

    public StandIn.Reply answer(StandIn.Request request) throws Exception {
        if (!request.path.equals("/bus/buslocainfo.html")) return null;
        StringBuilder page = new StringBuilder("<html><body>\n");
        for (String line : Files.readAllLines(Paths.get("stubs/data/info.txt"), StandardCharsets.UTF_8)) {
            String[] f = line.split("\t", 2);
            page.append('<').append(f[0]).append('>').append(f[1]).append("</").append(f[0]).append(">\n");
        }
        return StandIn.Reply.html(page.append("</body></html>\n").toString(), "UTF-8");
    }
}
