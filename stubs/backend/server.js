// Stand-in for the app's backend (api.backend.example, backend.example, chat-backend.example),
// a server that cannot be had here. It serves HTTPS on 127.0.0.1:443 with the certificate that
// run.sh makes: the four people endpoints and the privacy endpoint from users.json, the pictures
// in pictures/, and a socket.io server. It prints each request and each socket event it receives.
const fs = require('fs');
const https = require('https');
const path = require('path');
const { Server } = require('socket.io');

const dir = process.env.BACKEND_DIR;
const users = JSON.parse(fs.readFileSync(path.join(__dirname, 'users.json'), 'utf8'));
// The privacy answer, android_mature: "all" lets the app show every user. The file privacy beside
// server.log, when there is one, sets it for the requests that follow.
function privacy() {
  const file = path.join(dir, 'privacy');
  return fs.existsSync(file) ? fs.readFileSync(file, 'utf8').trim() : (process.env.BACKEND_PRIVACY || 'all');
}
const people = /^\/api\/user\/relate_no(_all_total|_all_mature|_mature)?$/;

function metresBetween(lat1, long1, lat2, long2) {
  const rad = Math.PI / 180;
  const a = Math.sin((lat2 - lat1) * rad / 2) ** 2 +
    Math.cos(lat1 * rad) * Math.cos(lat2 * rad) * Math.sin((long2 - long1) * rad / 2) ** 2;
  return Math.round(2 * 6371000 * Math.asin(Math.sqrt(a)));
}

function age(birthdaySeconds, now) {
  const born = new Date(birthdaySeconds * 1000);
  let years = now.getUTCFullYear() - born.getUTCFullYear();
  if (now.getUTCMonth() < born.getUTCMonth() ||
      (now.getUTCMonth() === born.getUTCMonth() && now.getUTCDate() < born.getUTCDate())) years--;
  return years;
}

// Every user but the caller that matches the posted filter, with distance in metres and online
// (seconds since the epoch) worked out now, "" for a user who has never been online; the _mature
// endpoints keep only mature users.
function findPeople(callerId, filter, matureOnly) {
  const now = new Date();
  return users
    .filter((u) => u._id !== callerId && (!matureOnly || u.mature))
    .map((u) => {
      const { mature, online_minutes_ago, long, ...person } = u;
      person.online = online_minutes_ago === undefined ? '' : String(Math.floor(now / 1000) - online_minutes_ago * 60);
      person.distance = metresBetween(Number(filter.lat), Number(filter.long), u.lat, long);
      return person;
    })
    .filter((p) => !filter.gender || p.gender === filter.gender)
    .filter((p) => !filter.age ||
      (age(Number(p.birthday), now) >= filter.ageDown && age(Number(p.birthday), now) <= filter.ageTop))
    .filter((p) => filter.distanceTop === undefined ||
      (p.distance >= filter.distanceDown && p.distance <= filter.distanceTop));
}

// Prints a line and appends it to server.log before anything is answered, so a client that got its
// answer finds its request there.
function log(line) {
  console.log(line);
  fs.appendFileSync(path.join(dir, 'server.log'), line + '\n');
}

function send(res, status, type, body) {
  res.writeHead(status, { 'Content-Type': type });
  res.end(body);
}

const server = https.createServer({
  key: fs.readFileSync(path.join(dir, 'key.pem')),
  cert: fs.readFileSync(path.join(dir, 'cert.pem')),
}, (req, res) => {
  let body = '';
  req.on('data', (chunk) => { body += chunk; });
  req.on('end', () => {
    const url = new URL(req.url, `https://${req.headers.host}`);
    log(`request ${req.method} ${url.host}${url.pathname}${url.search} ${body}`);
    const match = url.pathname.match(people);
    if (url.pathname === '/api/user/user/privacy') {
      send(res, 200, 'application/json', JSON.stringify({ data: { android_mature: privacy() } }));
    } else if (match && req.method === 'POST') {
      let filter;
      try {
        filter = JSON.parse(body || '{}');
      } catch (e) {
        return send(res, 400, 'application/json', JSON.stringify({ error: 'bad filter' }));
      }
      const matureOnly = (match[1] || '').endsWith('_mature');
      send(res, 200, 'application/json',
        JSON.stringify(findPeople(url.searchParams.get('_id'), filter, matureOnly)));
    } else if (/^\/pictures\/[a-z0-9]+\.png$/.test(url.pathname) &&
        fs.existsSync(path.join(__dirname, url.pathname))) {
      send(res, 200, 'image/png', fs.readFileSync(path.join(__dirname, url.pathname)));
    } else {
      send(res, 404, 'text/plain', 'not found');
    }
  });
});

const io = new Server(server);
io.on('connection', (socket) => {
  const host = socket.handshake.headers.host;
  log(`socket connected ${host}`);
  socket.on('disconnect', () => log(`socket disconnected ${host}`));
  socket.onAny((event, ...args) => log(`socket ${host} ${event} ${JSON.stringify(args)}`));
});

server.listen(443, '127.0.0.1', () => log('backend stand-in listening on 127.0.0.1:443'));
