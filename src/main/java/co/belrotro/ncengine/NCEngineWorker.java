package co.belrotro.ncengine;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.util.Log;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;

/**
 * The engine's worker. From Start to Stop it keeps one TCP connection to the sync server,
 * reconnecting when it drops, and carries plain JSON frames, one array per line, laid out as
 * MessageBox's [id, cmd, body]:
 * to the server   [id, "hello", [app_version, user_id, dicode]]  first frame of each connection
 *                 [id, "code", [type, contact]]                  asks for an activation code
 *                 [id, "activate", [type, contact, code]]        answered ["1", user_id, dicode] or ["0"]
 *                 [id, "req", request]                           a request of sendRequest
 * from the server [id, "resp", reply]                            the reply to request id
 *                 ["push", topic, body]                          a push (syncdesk, err, p_message)
 * Every request ends in exactly one response or failed: its reply, request_timeout, a dropped
 * connection or Stop. Both are delivered on the request's HandlerThread, or else the main looper.
 */
class NCEngineWorker {

	static long request_timeout = 30000;
	static final int STATE_DISCONNECTED = 0, STATE_CONNECTING = 1, STATE_CONNECTED = 2, STATE_JOINT = 3;

	private Context context;
	private String server_url;
	private String app_version;
	private ConnectionState cstate = null;
	private volatile boolean running = false;
	private volatile int status = STATE_DISCONNECTED;
	/** 1 keeps the connection up (app in front), 0 is the background mode: slower reconnects. */
	private volatile int comm_mode = 0;
	private Thread heart = null;
	private Timer timer = null;
	private volatile Socket socket = null;
	private Writer out = null;
	private int last_id = 0;
	private final LinkedHashMap<String, MessageBox> pending = new LinkedHashMap<>();
	private final HashMap<String, HttpURLConnection> url_requests = new HashMap<>();
	private final Handler main_handler = new Handler(Looper.getMainLooper());

	public NCEngineWorker(Context context, String server_url, String app_version) {
		this.context = context;
		this.server_url = server_url;
		this.app_version = app_version;
	}

	public void set_connectionCallback(ConnectionState cstate) {
		this.cstate = cstate;
	}

	public synchronized void Start() {
		if (running)
			return;
		running = true;
		try {
			comm_mode = KeyStore.load_CommMode(context);
		} catch (Exception e) {}
		timer = new Timer("ncengine_timeouts", true);
		timer.schedule(new TimerTask() {
			@Override
			public void run() {
				checkTimeouts();
			}
		}, 200, 200);
		heart = new Thread(new Runnable() {
			@Override
			public void run() {
				heartLoop();
			}
		}, "ncengine_worker");
		heart.setDaemon(true);
		heart.start();
	}

	/**
	 * Ends every pending request with failed. wait: also waits up to a second for the worker
	 * thread to end.
	 */
	public void Stop(boolean wait) {
		Thread t;
		synchronized (this) {
			running = false;
			notifyAll();
			closeSocket();
			if (timer != null)
				timer.cancel();
			t = heart;
			for (MessageBox m : new ArrayList<>(pending.values()))
				end(m.mess_id, null, "stopped");
		}
		if (wait && t != null) {
			try {
				t.join(1000);
			} catch (InterruptedException e) {}
		}
	}

	public int ConnectionStatus() {
		return status;
	}

	public boolean isHeartLooping() {
		return running;
	}

	public boolean isJoint() {
		return status == STATE_JOINT;
	}

	public String load_userid() {
		String id = KeyStore.load_UserID(context);
		return id.equals("") ? "-1" : id;
	}

	public void setConnectionUP(Context ctx) {
		comm_mode = 1;
		KeyStore.save_CommMode(ctx, 1);
	}

	public void setConnectionAuto(Context ctx) {
		comm_mode = 0;
		KeyStore.save_CommMode(ctx, 0);
	}

	/** Wakes the reconnect wait, so a changed mode takes effect at once. */
	public synchronized void setupHandlers() {
		notifyAll();
	}

	public int send_message(JSONArray message_body, RespCallback callback_f) {
		return send("req", message_body, callback_f, null);
	}

	public int send_message(JSONArray message_body, RespCallback callback_f, HandlerThread tr) {
		return send("req", message_body, callback_f, tr);
	}

	public synchronized boolean isCallbackAlive(RespCallback func) {
		for (MessageBox m : pending.values())
			if (m.callback == func)
				return true;
		return false;
	}

	public void setActivationForm(String type, String contact) {
		JSONArray body = new JSONArray();
		body.put(type);
		body.put(contact);
		send("code", body, new RespCallback() {
			@Override
			public void failed(String message) {
				Log.d("ncengine", "activation code request failed: " + message);
			}
			@Override
			public void delivered() {
			}
			@Override
			public void response(JSONArray respItem) {
			}
		}, null);
	}

	/**
	 * A right code stores the user id and the device credential, turns the connection joint and
	 * returns "1"; a refused code or a failed request returns "0".
	 */
	public void setActivationForm(String type, String contact, String code, final RCallback rcall) {
		JSONArray body = new JSONArray();
		body.put(type);
		body.put(contact);
		body.put(code);
		send("activate", body, new RespCallback() {
			@Override
			public void failed(String message) {
				if (rcall != null)
					rcall.Return("0");
			}
			@Override
			public void delivered() {
			}
			@Override
			public void response(JSONArray s) {
				if (s != null && s.length() >= 3 && s.optString(0).equals("1")) {
					KeyStore.save_UserID(context, s.optString(1));
					KeyStore.save_dicode(context, s.optString(2));
					setStatus(STATE_JOINT);
					if (rcall != null)
						rcall.Return("1");
				} else if (rcall != null)
					rcall.Return("0");
			}
		}, null);
	}

	public void AddPostUrlRequest(final String tag, final String url, final HashMap<String, String> params, final RespCallback resp) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				HttpURLConnection c = null;
				try {
					StringBuilder form = new StringBuilder();
					for (Map.Entry<String, String> e : params.entrySet()) {
						if (form.length() > 0)
							form.append('&');
						form.append(URLEncoder.encode(e.getKey(), "UTF-8")).append('=').append(URLEncoder.encode(e.getValue(), "UTF-8"));
					}
					c = (HttpURLConnection) new URL(url).openConnection();
					synchronized (url_requests) {
						url_requests.put(tag, c);
					}
					c.setConnectTimeout((int) request_timeout);
					c.setReadTimeout((int) request_timeout);
					c.setRequestMethod("POST");
					c.setDoOutput(true);
					c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
					OutputStream os = c.getOutputStream();
					os.write(form.toString().getBytes("UTF-8"));
					os.close();
					final JSONArray reply = new JSONArray(new String(readAll(c.getInputStream(), 0, null), "UTF-8"));
					main_handler.post(new Runnable() {
						@Override
						public void run() {
							resp.response(reply);
						}
					});
				} catch (final Exception e) {
					main_handler.post(new Runnable() {
						@Override
						public void run() {
							resp.failed(String.valueOf(e.getMessage()));
						}
					});
				} finally {
					synchronized (url_requests) {
						if (url_requests.get(tag) == c)
							url_requests.remove(tag);
					}
				}
			}
		}, "ncengine_url_" + tag).start();
	}

	/** The stopped request ends in failed. */
	public void StopUrlRequest(String tag) {
		HttpURLConnection c;
		synchronized (url_requests) {
			c = url_requests.remove(tag);
		}
		if (c != null)
			c.disconnect();
	}

	/**
	 * Fetches url on a thread of the given priority. Returns the task id; progress and the end
	 * come on the main looper.
	 */
	public int Download_File(final String url, int priority, final NFDownload callback_f) {
		int id;
		synchronized (this) {
			id = ++last_id;
		}
		Thread t = new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
					c.setConnectTimeout((int) request_timeout);
					c.setReadTimeout((int) request_timeout);
					final byte[] data = readAll(c.getInputStream(), c.getContentLength(), callback_f);
					final String name = new File(new URL(url).getPath()).getName();
					main_handler.post(new Runnable() {
						@Override
						public void run() {
							callback_f.completed(data, name);
						}
					});
				} catch (final Exception e) {
					main_handler.post(new Runnable() {
						@Override
						public void run() {
							callback_f.failed(String.valueOf(e.getMessage()));
						}
					});
				}
			}

		}, "ncengine_download_" + id);
		t.setPriority(Math.max(Thread.MIN_PRIORITY, Math.min(Thread.MAX_PRIORITY, priority)));
		t.start();
		return id;
	}

	//////////////
	/* Internals */
	//////////////

	/** Reads a stream to its end, telling progress (bytes, percent of total) when it is given. */
	private byte[] readAll(InputStream in, long total, final NFDownload progress) throws IOException {
		ByteArrayOutputStream buf = new ByteArrayOutputStream();
		byte[] b = new byte[8192];
		int n;
		try {
			while ((n = in.read(b)) > 0) {
				buf.write(b, 0, n);
				final long done = buf.size();
				final int percent = total > 0 ? (int) (done * 100 / total) : -1;
				if (progress != null)
					main_handler.post(new Runnable() {
						@Override
						public void run() {
							progress.downloading(done, percent);
						}
					});
			}
		} finally {
			in.close();
		}
		return buf.toByteArray();
	}

	private synchronized int send(String cmd, JSONArray body, RespCallback callback, HandlerThread tr) {
		int id = ++last_id;
		MessageBox m = new MessageBox(String.valueOf(id), cmd, body, callback, tr);
		m.set_SentTime(System.currentTimeMillis());
		pending.put(m.mess_id, m);
		if (running)
			write(m);
		else
			end(m.mess_id, null, "stopped");
		return id;
	}

	/** Sends a queued message when connected; one that can't go now waits for the next connection. */
	private synchronized void write(final MessageBox m) {
		if (out == null || m.state != 0)
			return;
		try {
			JSONArray frame = new JSONArray();
			frame.put(m.mess_id);
			frame.put(m.mess_cmd);
			frame.put(m.mess_body);
			out.write(frame.toString() + "\n");
			out.flush();
			m.state = 1;
			deliver(m, new Runnable() {
				@Override
				public void run() {
					m.callback.delivered();
				}
			});
		} catch (IOException e) {
			closeSocket();
		}
	}

	/** Ends message id once: with its reply, or with failed(error) when error is set. */
	private synchronized void end(String id, final JSONArray reply, final String error) {
		final MessageBox m = pending.get(id);
		if (m == null || m.state == 3)
			return;
		m.setResponce(reply);
		deliver(m, new Runnable() {
			@Override
			public void run() {
				synchronized (NCEngineWorker.this) {
					pending.remove(m.mess_id);
				}
				if (error == null)
					m.callback.response(reply);
				else
					m.callback.failed(error);
			}
		});
	}

	private void deliver(MessageBox m, Runnable r) {
		Looper looper = m.msg_thread != null ? m.msg_thread.getLooper() : null;
		if (looper == null || !new Handler(looper).post(r))
			main_handler.post(r);
	}

	private synchronized void checkTimeouts() {
		long now = System.currentTimeMillis();
		for (MessageBox m : new ArrayList<>(pending.values()))
			if (m.state < 3 && now - m.sentTime > request_timeout)
				end(m.mess_id, null, "timeout");
	}

	private void setStatus(final int s) {
		if (status == s)
			return;
		status = s;
		final ConnectionState c = cstate;
		if (c == null)
			return;
		main_handler.post(new Runnable() {
			@Override
			public void run() {
				if (s == STATE_CONNECTING)
					c.connecting(s, "connecting");
				else if (s == STATE_CONNECTED)
					c.connected(s, "connected");
				else if (s == STATE_JOINT)
					c.joint(s, "joint");
				else
					c.disconnected(s, "disconnected");
			}
		});
	}

	private synchronized void closeSocket() {
		try {
			if (socket != null)
				socket.close();
		} catch (IOException e) {}
		socket = null;
		out = null;
	}

	/**
	 * server_url is "host:port", or a host tried on sweet_port_list in order, the port that worked
	 * last time first.
	 */
	private Socket connect() {
		String host = server_url;
		ArrayList<String> ports = new ArrayList<>(Arrays.asList(NCEngine.sweet_port_list));
		int i = server_url.lastIndexOf(':');
		if (i > 0) {
			host = server_url.substring(0, i);
			ports.clear();
			ports.add(server_url.substring(i + 1));
		} else {
			String last = String.valueOf(KeyStore.load_sweetPort(context));
			if (ports.remove(last))
				ports.add(0, last);
		}
		for (String port : ports) {
			try {
				Socket s = new Socket();
				s.connect(new InetSocketAddress(host, Integer.parseInt(port)), 5000);
				if (i <= 0)
					KeyStore.save_sweetPort(context, Integer.parseInt(port));
				return s;
			} catch (Exception e) {
				if (!running)
					break;
			}
		}
		return null;
	}

	private void heartLoop() {
		while (running) {
			setStatus(STATE_CONNECTING);
			Socket s = connect();
			if (s != null) {
				try {
					BufferedReader in = new BufferedReader(new InputStreamReader(s.getInputStream(), "UTF-8"));
					synchronized (this) {
						socket = s;
						out = new OutputStreamWriter(s.getOutputStream(), "UTF-8");
						if (!running)
							closeSocket();
					}
					setStatus(STATE_CONNECTED);
					hello(s);
					String line;
					while ((line = in.readLine()) != null)
						receive(line);
				} catch (IOException e) {}
				synchronized (this) {
					closeSocket();
					// A sent request can't be answered on a new connection.
					for (MessageBox m : new ArrayList<>(pending.values()))
						if (m.state == 1)
							end(m.mess_id, null, "disconnected");
				}
			}
			setStatus(STATE_DISCONNECTED);
			synchronized (this) {
				try {
					if (running)
						wait(comm_mode == 1 ? 2000 : 20000);
				} catch (InterruptedException e) {}
			}
		}
	}

	/** Signs the connection in with the stored credential, then sends what waited for it. */
	private synchronized void hello(final Socket s) {
		JSONArray body = new JSONArray();
		body.put(app_version);
		body.put(load_userid());
		body.put(KeyStore.load_dicode(context));
		send("hello", body, new RespCallback() {
			@Override
			public void failed(String message) {
			}
			@Override
			public void delivered() {
			}
			@Override
			public void response(JSONArray r) {
				if (r != null && r.optString(0).equals("1") && socket == s)
					setStatus(STATE_JOINT);
			}
		}, null);
		for (MessageBox m : new ArrayList<>(pending.values()))
			write(m);
	}

	private void receive(String line) {
		MessageBox m = MessageBox.ParseMessage(line, null);
		if (m.mess_id.equals("push")) {
			final ConnectionState c = cstate;
			final String topic = m.mess_cmd;
			final JSONArray body = m.mess_body;
			if (c != null)
				main_handler.post(new Runnable() {
					@Override
					public void run() {
						c.serverPush(topic, body);
					}
				});
		} else if (m.mess_cmd.equals("resp"))
			end(m.mess_id, m.mess_body, null);
	}
}
