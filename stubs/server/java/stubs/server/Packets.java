// Stand-in server side of the app's packet requests (network notes E9 'uploadstat', E11
// 'getFlashFile'), for host runs and tests only. Packets are read and written with the app's own
// codec (com.a.a.a.e on com.valtavel.util StructWriter/StructReader). The app's FGC structs only
// write requests and only read replies, so the other direction is done here by mirrors with the
// same field tags.
package stubs.server;

import com.a.a.a.e;
import com.valtavel.util.Struct;
import com.valtavel.util.StructReader;
import com.valtavel.util.StructWriter;

import java.util.Vector;

final class Packets {

    private Packets() {
    }

    /** Mirror of FGC.ClientInfo (0 sQUA, 1 sGUID, 2 sMUID, 3 sIMEI). */
    public static final class ClientInfo extends Mirror {
        public String sQUA = "", sIMEI = "";
        public byte[] sGUID = new byte[0], sMUID = new byte[0];

        @Override
        public void readFrom(StructReader d) {
            sQUA = d.read(sQUA, 0);
            sGUID = d.readBytes(1, false);
            sMUID = d.readBytes(2, false);
            sIMEI = d.read(sIMEI, 3);
        }
    }

    /** Mirror of FGC.KeyInfo (0 eKey, 1 iUse). */
    public static final class KeyInfo extends Mirror {
        public int eKey, iUse;

        @Override
        public void readFrom(StructReader d) {
            eKey = d.read(eKey, 0, true);
            iUse = d.read(iUse, 1, true);
        }
    }

    /** Mirror of FGC.ClientStatReq (0 stCI, 1 vKeyInfo, 2 sProtocol). */
    public static final class ClientStatReq extends Mirror {
        public ClientInfo stCI = new ClientInfo();
        public Vector<?> vKeyInfo = new Vector<Object>();
        public String sProtocol = "";

        @Override
        public void readFrom(StructReader d) {
            d.read(stCI, 0, true);
            Vector<Object> proto = new Vector<Object>();
            proto.add(new KeyInfo());
            vKeyInfo = (Vector<?>) d.read(proto, 1, true);
            sProtocol = d.read(sProtocol, 2);
        }
    }

    /** Mirror of FGC.FlashFileReq (0 sFileUrl, 1 iVersion, 2 sPluginVer). */
    public static final class FlashFileReq extends Mirror {
        public String sFileUrl = "", sPluginVer = "";
        public long iVersion;

        @Override
        public void readFrom(StructReader d) {
            sFileUrl = d.read(sFileUrl, 0);
            iVersion = d.read(iVersion, 1, false);
            sPluginVer = d.read(sPluginVer, 2);
        }
    }

    /** Mirror of FGC.FlashDownloadStatusRsp (0 state). */
    public static final class FlashDownloadStatusRsp extends Mirror {
        public int state;

        @Override
        public void writeTo(StructWriter o) {
            o.write(state, 0);
        }
    }

    /** Mirror of FGC.FlashFileRsp (tags 0-13 as read by the app). */
    public static final class FlashFileRsp extends Mirror {
        public String sFileUrl = "", sKey = "", sDownUrl = "", sEncryptDownUrl = "", sGameName = "",
                sGameIcon = "", sMd5 = "";
        public long iCurrTime, iMaxAge, iVersion;
        public byte[] vFileData = new byte[0];
        public boolean isEncrypt;
        public int sPos, iFileSize;

        @Override
        public void writeTo(StructWriter o) {
            o.write(sFileUrl, 0);
            o.write(iCurrTime, 1);
            o.write(iMaxAge, 2);
            o.write(sKey, 3);
            o.write(sDownUrl, 4);
            o.write(vFileData, 5);
            o.write(iVersion, 6);
            o.write(isEncrypt, 7);
            o.write(sPos, 8);
            o.write(sEncryptDownUrl, 9);
            o.write(sGameName, 10);
            o.write(sGameIcon, 11);
            o.write(iFileSize, 12);
            o.write(sMd5, 13);
        }
    }

    /** Base of the mirrors: each overrides the direction it needs. */
    public abstract static class Mirror extends Struct {
        @Override
        public void writeTo(StructWriter o) {
            throw new UnsupportedOperationException("read-only mirror");
        }

        @Override
        public void readFrom(StructReader d) {
            throw new UnsupportedOperationException("write-only mirror");
        }

        @Override
        public void display(StringBuilder sb, int level) {
            sb.append(getClass().getSimpleName());
        }
    }

    /** Decodes a request packet and builds the reply packet; null when it is no packet this server knows. */
    static byte[] answer(GameServer server, byte[] body) {
        e req = new e();
        req.a("UTF-8");
        Struct rsp;
        try {
            req.a(body);
            if ("uploadstat".equals(req.b())) {
                ClientStatReq stat = (ClientStatReq) req.c("req", new ClientStatReq());
                if (stat == null) {
                    return null;
                }
                StringBuilder keys = new StringBuilder();
                for (Object k : stat.vKeyInfo) {
                    keys.append(' ').append(((KeyInfo) k).eKey).append('=').append(((KeyInfo) k).iUse);
                }
                server.statCounters.add(keys.toString().trim());
                rsp = new FlashDownloadStatusRsp(); // state 0: accepted
            } else if ("getFlashFile".equals(req.b())) {
                FlashFileReq fileReq = (FlashFileReq) req.c("req", new FlashFileReq());
                if (fileReq == null) {
                    return null;
                }
                rsp = flashFile(server, fileReq.sFileUrl);
            } else {
                return null;
            }
        } catch (Exception ex) { // not a packet, or a value of the wrong kind
            return null;
        }
        e out = new e();
        out.a("UTF-8");
        out.c("fgc");
        out.d(req.b());
        out.a(0);
        out.a("", Integer.valueOf(0));
        out.a("rsp", rsp);
        return out.a();
    }

    /**
     * The FlashFileRsp for imtt://<gameId>/<swf>: download URL and md5 of the swf placeholder the
     * server serves; an empty sFileUrl (the app's failure case) for a file it does not have.
     */
    private static FlashFileRsp flashFile(GameServer server, String fileUrl) {
        FlashFileRsp rsp = new FlashFileRsp();
        String[] parts = fileUrl.startsWith("imtt://") ? fileUrl.substring(7).split("/", 2) : new String[0];
        GameServer.Game game = null;
        try {
            game = parts.length == 2 ? server.game(Integer.parseInt(parts[0])) : null;
        } catch (NumberFormatException ex) {
            // not a game id
        }
        if (game == null || game.swfBytes == null || !parts[1].equals(game.swf)) {
            return rsp;
        }
        rsp.sFileUrl = fileUrl;
        rsp.iCurrTime = System.currentTimeMillis() / 1000;
        rsp.iMaxAge = 7 * 24 * 3600;
        rsp.sDownUrl = server.swfUrl(game);
        rsp.iVersion = Long.parseLong(game.mainver);
        rsp.sGameName = game.name;
        rsp.sGameIcon = server.base() + "/icon/" + game.id + ".png";
        rsp.iFileSize = game.swfBytes.length;
        rsp.sMd5 = GameServer.md5(game.swfBytes);
        return rsp;
    }
}
