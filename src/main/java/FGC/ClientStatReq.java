/*
 * Client statistics report request that is only ever sent: writeTo emits the nested ClientInfo as
 * number 0, the vKeyInfo Vector as 1 and sProtocol as 2, while readFrom and display do nothing.
 */
package FGC;

import com.valtavel.util.Struct;
import com.valtavel.util.StructReader;
import com.valtavel.util.StructWriter;

import java.util.Vector;

/**
 * 客户端统计上报请求包
 */
public final class ClientStatReq extends Struct {

	public ClientInfo stCI;
	public Vector vKeyInfo;
	public String sProtocol;

	public ClientStatReq() {
		stCI = new ClientInfo();
		vKeyInfo = new Vector();
		sProtocol = "";
	}

	@Override
	public final void writeTo(StructWriter writer)
	{
        // stCI goes out without the null check that guards the other two fields.
        writer.write(stCI, 0);		
        if (null != vKeyInfo)		
            writer.write(vKeyInfo, 1);		
        if (null != sProtocol)		
            writer.write(sProtocol, 2);
	}

	@Override
	public final void readFrom(StructReader reader) {
	}

	@Override
	public final void display(StringBuilder stringbuilder, int i) {
	}

	public final String className() {
		return "FGC.ClientStatReq";
	}
}
