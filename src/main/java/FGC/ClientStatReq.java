package FGC;

import com.valtavel.util.d_2;
import com.valtavel.util.f;
import com.valtavel.util.g;

import java.util.Vector;

/**
 * 客户端统计上报请求包
 */
public final class ClientStatReq extends g {

	public ClientInfo stCI;
	public Vector vKeyInfo;
	public String sProtocol;

	public ClientStatReq() {
		stCI = new ClientInfo();
		vKeyInfo = new Vector();
		sProtocol = "";
	}

	@Override
	public final void writeTo(f f1)
	{
        // stCI is passed without a null check, unlike the other two fields; the constructor makes
        // it non-null, so callers must not clear it.
        f1.a(stCI, 0);		
        if (null != vKeyInfo)		
            f1.a(vKeyInfo, 1);		
        if (null != sProtocol)		
            f1.a(sProtocol, 2);
	}

	@Override
	public final void readFrom(d_2 d1) {
	}

	@Override
	public final void display(StringBuilder stringbuilder, int i) {
	}

	public final String className() {
		return "FGC.ClientStatReq";
	}
}
